package PelviTix;

/**
 * How much the engine logs: NONE is quiet; a message is written when its level is at or below the
 * logger's.
 */
public enum LogLevel {
    NONE, ERROR, WARNING, INFO
}
