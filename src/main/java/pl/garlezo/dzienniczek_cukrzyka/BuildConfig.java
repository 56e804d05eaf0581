package pl.garlezo.dzienniczek_cukrzyka;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
