package unnamed;

public final class UnlimitedConcurrency {
    public static ApkInstaller atomicHelper;
}
