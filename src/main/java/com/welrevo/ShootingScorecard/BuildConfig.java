package com.welrevo.ShootingScorecard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
