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

/**
 * Keeps the slowest finished traces of an Axon Ivy system. 
 */
class SlowTracesImpl implements SlowTraces
{
  /**
   * The cast requires every added Trace to be a TraceImpl. Any other Trace fails here with
   * ClassCastException.
   */
  private static final  Comparator<Trace> SLOWEST_FIRST =
          Comparator.comparing(TraceImpl.class::cast, TraceImpl.FAST_SLOWEST_FIRST);

  /**
   * Keeps at most 50 traces, ranked by root span with SLOWEST_FIRST.
   */
  private final BoundedGreatestList<Trace> slowTraces = new BoundedGreatestList<>(50, SLOWEST_FIRST);
  /**
   * Collects spans per trace id until the trace's root span arrives.
   */
  private final Map<String, Trace> running = new ConcurrentHashMap<>();
  /**
   * Ids of the last traces that started here and finished. Such an id comes back only with spans
   * that end after their root, which are dropped. An id continued from a remote parent may come
   * back with another local trace, so it is not kept.
   */
  private final Set<String> finished = Collections.newSetFromMap(Collections.synchronizedMap(
          new LinkedHashMap<String, Boolean>()
          {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest)
            {
              return size() > 10_000;
            }
          }));
  
  @Override
  public List<Trace> all()
  {
    return slowTraces.getAll();
  }

  @Override
  public void clear()
  {
    // Only finished traces are dropped. Traces still collecting spans in running are kept.
    slowTraces.clear();
  }

  @Override
  public Iterator<Trace> iterator()
  {
    return all().iterator();
  }

  @Override
  public Optional<Trace> find(String traceId)
  {
    return slowTraces.getAll().stream().filter(trace -> trace.id().equals(traceId)).findAny();
  }

  void addAll(Collection<TraceSpanData> spans)
  {
    spans.forEach(this::add);
  }

  private void add(TraceSpanData span)
  {
    if (finished.contains(span.traceId()))
    {
      return;
    }
    // The first span of a trace id creates the trace. Later spans with the same id join it.
    TraceImpl trace = (TraceImpl) running.computeIfAbsent(span.traceId(), TraceImpl::new);
    trace.add(span);
    if (trace.isFinished())
    {
      // Removal by id means a span arriving after completion of a trace continued from a remote
      // parent starts a new TraceImpl.
      running.remove(trace.id());
      if (!trace.rootSpan().data().parent().isRemote())
      {
        finished.add(trace.id());
      }
      slowTraces.add(trace);
    }
  }
  
}
