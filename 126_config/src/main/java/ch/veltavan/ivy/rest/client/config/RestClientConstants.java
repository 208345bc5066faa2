package ch.veltavan.ivy.rest.client.config;

/**
 * Timeouts are in milliseconds; 30000 ms is 30 seconds.
 */
public interface RestClientConstants
{
  /**
   * Default timeout of rest clients in milliseconds (30 seconds).
   */
  int DEFAULT_TIMEOUT_MS = 30000;
}
