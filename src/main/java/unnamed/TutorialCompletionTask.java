/*
 * Marks the tutorial as done in preferences, switches the screen to home, then either refreshes
 * authentication on a first run or shows the home page directly.
 */
package unnamed;

import com.cyvevel.store.MainActivity;

public final class TutorialCompletionTask implements ValueProvider { public final MainActivity activity; public final boolean firstRun;

  public TutorialCompletionTask(MainActivity activity, boolean firstRun) {
      this.activity = activity;
      this.firstRun = firstRun;
  }

  @Override
  public final Object get() {
      MainActivity activity = this.activity;
      // apply writes the preference asynchronously, so this call does not block on storage.
      activity.getPrefs().edit().putBoolean("tutorial", true).apply();
      activity.screen = "home";
      if (firstRun) {
          activity.refreshAuth();
          return SyncProtection.unitKind;
      }
      activity.showHome();
      return SyncProtection.unitKind;
  }
}
