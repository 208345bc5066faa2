package ch.veltavan.ivy.trace;

import java.util.List;
import java.util.Optional;

/**
 * The collected slow traces.
 */
public interface SlowTraces extends Iterable<Trace>
{
  /**
   * @return all available traces in the slow traces queue.
   */
  List<Trace> all();

  /**
   * @param traceId the ID of a slow trace
   * @return the {@link Trace} in the slow traces queue, with the traceId
   */
  Optional<Trace> find(String traceId);

  /**
   * Clears the current slow traces queue
   */
  void clear();
}
