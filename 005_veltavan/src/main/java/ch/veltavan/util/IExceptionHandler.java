package ch.veltavan.util;

/**
 * Handles exceptions that cannot be passed on to the caller, e.g. by showing or logging them.
 */
public interface IExceptionHandler
{
  void handleException(Exception exception);
}
