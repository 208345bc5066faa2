package ch.veltavan.ivy.server;

/**
 * This exception is thrown when the Engine has detected a configuration problem.
 */
@SuppressWarnings("serial")
class ConfigurationException extends RuntimeException
{
  /**
   * Unchecked, so evaluate can abort the engine start without declaring it.
   */
  ConfigurationException(String message)
  {
    super(message);
  }
}
