package unnamed;

/** Another app that can approve a login: its package and its account-link activity. */
public final class CandidateApp {
    public final String packageName;
    public final String activityName;

    public CandidateApp(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }
}
