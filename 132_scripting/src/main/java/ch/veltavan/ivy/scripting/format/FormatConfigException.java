package ch.veltavan.ivy.scripting.format;

import ch.veltavan.util.IvyException;

/**
 * Exception that can arise by issues in FormatConfigs like missing or inappropriate information.
 */
public class FormatConfigException extends IvyException
{
  /**
   * These constructors only pass through to IvyException; no state is added here.
   */
  public FormatConfigException()
  {
    super();
  }

  public FormatConfigException(String message)
  {
    super(message);
  }

  public FormatConfigException(Throwable cause)
  {
    super(cause);
  }

  public FormatConfigException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
