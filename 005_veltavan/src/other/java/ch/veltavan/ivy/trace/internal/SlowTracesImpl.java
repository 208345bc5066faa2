package ch.veltavan.ivy.trace.internal;

import ch.veltavan.ivy.trace.SlowTraces;
import ch.veltavan.ivy.trace.Trace;
import ch.veltavan.util.collections.BoundedGreatestList;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
    // The first span of a trace id creates the trace. Later spans with the same id join it.
    TraceImpl trace = (TraceImpl) running.computeIfAbsent(span.traceId(), TraceImpl::new);
    trace.add(span);
    if (trace.isFinished())
    {
      // Removal by id means a span arriving after completion starts a new TraceImpl.
      running.remove(trace.id());
      slowTraces.add(trace);
    }
  }
  
}
