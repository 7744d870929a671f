/*
 * Holds a wall-clock start time, a lastTimeMs that starts equal to it, three counters that start
 * at zero, and an EventLog.
 */
package app.core;

public final class TimingState {
    public final EventLog eventLog = new EventLog();
    /** 生成時刻（ミリ秒） */
    public final long startTimeMs;
    public long lastTimeMs;
    public int dropCount = 0;
    public int errorCount = 0;
    public int retryCount = 0;

    /**
     * TimingStateの新しいインスタンスを生成します．
     */
    public TimingState() {
        this.startTimeMs = System.currentTimeMillis();
        this.lastTimeMs = startTimeMs;
    }
}
