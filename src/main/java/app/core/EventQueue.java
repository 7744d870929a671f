/*
 * Buffers event records in an unbounded queue with a size limit taken from a flag, and schedules a
 * periodic task on the given executor. The interval comes from a flag, and a third flag chooses
 * fixed-delay or fixed-rate scheduling. The interval in milliseconds is used as both the first
 * delay and the period. Formatting is delegated to the wrapped recorder.
 */
package app.core;

import config.ConfigRegistry;
import tasks.IndexedRunnable;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EventQueue
    implements EventRecorder {
  /** デリゲート */
  public final EventRecorder delegate;

  /** イベントを保存するキュー */
  public final LinkedBlockingQueue<EventRecord> queue;

  /** 最大キューサイズ */
  public final int MAX_SIZE;

  /**
   * Set to true on the first overflow, so that only one dropped_event marker is queued while it
   * stays true.
   */
  public final AtomicBoolean dropping;

  /**
   * コンストラクタ
   * @param delegate デリゲート
   */
  public EventQueue(EventRecorder delegate, ScheduledExecutorService scheduledExecutorService) {
    this.delegate = delegate;
    this.queue = new LinkedBlockingQueue<EventRecord>();
    this.MAX_SIZE = ((Integer) ConfigRegistry.INSTANCE.flags.get(Flags.EVENT_QUEUE_MAX_SIZE)).intValue();
    this.dropping = new AtomicBoolean(false);

    long dropEventCheckInterval = (long) ((Integer) ConfigRegistry.INSTANCE.flags.get(Flags.EVENT_QUEUE_INTERVAL_MS)).intValue();
    if (((Boolean) ConfigRegistry.INSTANCE.flags.get(Flags.EVENT_QUEUE_FIXED_DELAY)).booleanValue()) {
      scheduledExecutorService.scheduleWithFixedDelay(new IndexedRunnable(6, this), dropEventCheckInterval, dropEventCheckInterval, TimeUnit.MILLISECONDS);
    } else {
      scheduledExecutorService.scheduleAtFixedRate(new IndexedRunnable(6, this), dropEventCheckInterval, dropEventCheckInterval,
          TimeUnit.MILLISECONDS);
    }
  }

  /**
   * イベントをキューに追加します．
   * @param event イベント
   */
  @Override
  public final void enqueue(EventRecord event) {
    // When the queue is full, the event is not stored; on the first overflow a marker is queued in
    // its place, carrying the event's action if it has one. For example, with MAX_SIZE 3 the
    // fourth event adds a marker, making the size 4, and the fifth event is discarded.
    if (queue.size() < MAX_SIZE) {
      queue.offer(event);
    } else {
      if (!dropping.getAndSet(true)) {
        EventRecord sb = EventRecord.create("dropped_event");
        HashMap<String, String> map = event.toMap();
        if (map.containsKey("action"))
          sb.put("dropped_action", map.get("action"));
        queue.offer(sb);
      }
    }
  }

  @Override
  public final String format(EventRecord event) {
    return delegate.format(event);
  }

}
