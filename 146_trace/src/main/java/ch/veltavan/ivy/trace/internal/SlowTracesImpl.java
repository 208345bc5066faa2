package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.SlowTraces;
import ch.veltavan.ivy.trace.Trace;
import ch.veltavan.util.collections.BoundedGreatestList;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class SlowTracesImpl implements SlowTraces {

  private static final Comparator<Trace> SLOWEST_FIRST =
          Comparator.comparing(TraceImpl.class::cast, TraceImpl.FAST_SLOWEST_FIRST);

  /**
   * Capacity 50, ranked by the root span's execution time.
   */
  private final BoundedGreatestList<Trace> slowTraces = new BoundedGreatestList<>(50, SLOWEST_FIRST);
  /**
   * Traces whose root span has not arrived yet, keyed by trace id; they are not visible through
   * all() or find().
   */
  private final Map<String, Trace> running = new ConcurrentHashMap<>();
  /**
   * Ids of the last traces that started here and finished. Such an id comes back only with spans
   * that end after their root, which are dropped. An id continued from a remote parent may come
   * back with another local trace, so it is not kept.
   */
  private final Set<String> finished = Collections.newSetFromMap(Collections.synchronizedMap(
          new LinkedHashMap<String, Boolean>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
              return size() > 10_000;
            }
          }));

  @Override
  public List<Trace> all() {
    return slowTraces.getAll();
  }

  @Override
  public void clear() {
    slowTraces.clear();
  }

  @Override
  public Iterator<Trace> iterator() {
    return all().iterator();
  }

  /**
   * Searches only the finished traces kept in the list, never running ones.
   */
  @Override
  public Optional<Trace> find(String traceId) {
    return slowTraces.getAll().stream()
            .filter(t -> t.id().equals(traceId))
            .findAny();
  }

  void addAll(Collection<TraceSpanData> spans) {
    spans.forEach(this::add);
  }

  private void add(TraceSpanData span) {
    if (finished.contains(span.traceId())) {
      return;
    }
    // A span arriving after the root of a trace continued from a remote parent opens a new running
    // entry for that id.
    var trace = (TraceImpl) this.running.computeIfAbsent(span.traceId(), TraceImpl::new);
    trace.add(span);

    // Once the root is in, the trace moves from running to the bounded list.
    if (trace.isFinished()) {
      running.remove(trace.id());
      if (!trace.rootSpan().data().parent().isRemote()) {
        finished.add(trace.id());
      }
      slowTraces.add(trace);
    }
  }

}
