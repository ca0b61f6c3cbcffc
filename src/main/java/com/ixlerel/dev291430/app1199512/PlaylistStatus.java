/*
 * Every state a playlist manager can report, grouped into loading, saving and expanding, each with
 * its own outcome states.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * Status of a playlist manager, persisted by name in its preferences and sent by name in its
 * STATUS extra.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    SAVING, SAVED, ERROR_SAVING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING
}
