package jalroro.fakemilkshox;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
