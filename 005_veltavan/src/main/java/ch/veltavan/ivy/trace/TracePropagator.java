package ch.veltavan.ivy.trace;

/**
 * Writes trace context values to an outgoing carrier.
 */
public interface TracePropagator
{
  /**
   * The default discards every value, so nothing reaches the carrier.
   */
  default void set(String header, String value) { }
}
