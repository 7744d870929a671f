/*
 * Mutable holder of one log event: level, source, message, arguments, throwable.
 */
package app.logging;

import app.logger.NamedLogger;

public final class LogRecord implements LogEntry {
    public LogLevel level;
    public NamedLogger source;
    public String message;
    public Object[] args;
    public Throwable thrown;
}
