package com.ixlerel.dev291430.app1199512;

/**
 * STAND-IN (stubs/): the app's hand-over to an ad network, which can't be had here. It loads
 * and shows nothing, so the screens run without ads.
 */
final class AdManager {

    private AdManager() {
    }

    /** The screens ask for the ad of their content ad area; nothing is loaded. */
    static void load() {
    }

    /** The screens ask for fresh ads when they come back; nothing is loaded. */
    static void reload() {
    }
}
