package ch.veltavan.ivy.trace;

import java.util.List;

/**
 * Reads trace context values from an incoming carrier.
 */
public interface TraceExtractor
{
  /**
   * The default carrier has no keys, and every lookup returns null.
   */
  default Iterable<String> keys() { return List.of(); }

  default String get(String header) { return null; }
}
