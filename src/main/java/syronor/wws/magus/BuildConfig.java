package syronor.wws.magus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
