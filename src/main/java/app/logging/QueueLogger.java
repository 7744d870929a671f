/*
 * Adapts the logger base to a queue. Every level reports enabled, so each log call becomes a
 * LogRecord appended to the queue given at construction, which the caller owns and drains.
 */
package app.logging;

import app.logger.BaseLogger;
import app.logger.NamedLogger;

import java.util.Queue;

public final class QueueLogger extends BaseLogger {
    public NamedLogger source;
    public String name;
    public Queue<LogRecord> records;

    /**
     * The name is copied from sourceRef here, so sourceRef must be non-null, and a later change to
     * its name is not reflected by getName.
     */
    public QueueLogger(NamedLogger sourceRef, Queue<LogRecord> recordQueue) {
        this.source = sourceRef;
        this.name = this.source.name;
        this.records = recordQueue;
    }

    @Override
    public final boolean isTraceEnabled() {
        return true;
    }

    @Override
    public final boolean isDebugEnabled() {
        return true;
    }

    @Override
    public final boolean isInfoEnabled() {
        return true;
    }

    @Override
    public final boolean isWarnEnabled() {
        return true;
    }

    @Override
    public final boolean isErrorEnabled() {
        return true;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void log(LogLevel level, String msg, Throwable thrown) {
        LogRecord record = new LogRecord();
        System.currentTimeMillis();
        record.level = level;
        record.source = this.source;
        Thread.currentThread().getName();
        record.message = msg;
        record.args = null;
        record.thrown = thrown;
        // Records arrive in call order; if the queue has a capacity limit and is full, add throws
        // IllegalStateException.
        this.records.add(record);
    }
}
