package cn.alvotro.smartkits;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
