/*
 * Enum with one constant, STREAM, whose ordinal is 0 in the extras.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * How the player gets its audio. Its ordinal travels as the int PLAYER_TYPE extra of AudioService's
 * intents and state broadcasts.
 */
public enum PlayerType {
    STREAM
}
