/*
 * Accumulates per-channel statistics from spans. Each add counts the request, counts an error when
 * the span status is ERROR, and folds the span's execution time into a running sum, minimum and
 * maximum. Counters use LongAdder and the extremes use atomic updates, so several threads can call
 * add without a lock. The average uses integer division of the sum by the request count.
 */
package ch.veltavan.ivy.trace.internal.system.overview;

import ch.veltavan.ivy.trace.SystemOverview;
import ch.veltavan.ivy.trace.internal.TraceSpanData;

import io.opentelemetry.api.trace.StatusCode;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

final class ChannelStatsImpl implements SystemOverview.ChannelStats {

  private final LongAdder requests = new LongAdder();
  private final LongAdder errors = new LongAdder();
  /**
   * -1 means no span has been seen yet, so minimum() and maximum() return -1 until the first add.
   */
  private final AtomicLong minimum = new AtomicLong(-1);
  private final AtomicLong maximum = new AtomicLong(-1);
  private final LongAdder sum = new LongAdder();

  @Override
  public long requests() {
    return requests.sum();
  }

  @Override
  public long errors() {
    return errors.sum();
  }

  @Override
  public long minimum() {
    return minimum.get();
  }

  @Override
  public long maximum() {
    return maximum.get();
  }

  @Override
  public long average() {
    var count = requests();
    if (count == 0) {
      return 0;
    }
    // Integer division truncates, e.g. a sum of 10 over 3 requests gives 3.
    return sum.sum() / count;
  }

  void add(TraceSpanData span) {
    requests.increment();
    if (span.status() == StatusCode.ERROR) {
      errors.increment();
    }
    var executionTime = span.times().executionTime();
    sum.add(executionTime);
    // getAndUpdate may rerun the function when threads contend, which is why the helpers only
    // compute a value and change nothing.
    minimum.getAndUpdate(old -> minimum(old, executionTime));
    maximum.getAndUpdate(old -> maximum(old, executionTime));
  }

  private long minimum(long old, long executionTime) {
    // A negative old value is the -1 start marker, so the first time always wins: old -1 with time
    // 40 gives 40, then old 40 with time 25 gives 25.
    if (old < 0 || old > executionTime) {
      return executionTime;
    }
    return old;
  }

  public long maximum(long old, long executionTime) {
    if (old < 0 || old < executionTime) {
      return executionTime;
    }
    return old;
  }

  @Override
  public String toString() {
    return "ChannelStats [requests=" + requests() + ", minimum=" + minimum()
            + ", average=" + average() + ", maximum=" + maximum() + "]";
  }

}
