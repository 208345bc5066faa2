/*
 * Runtime exception for case map processing. Its constructors take a plain message, a cause, or a
 * MessageFormat pattern with arguments that also names the case map.
 */
package ch.veltavan.ivy.casemap.runtime.internal.handler;

import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;

/**
 * Error during case map processing.
 */
public class CaseMapException extends IvyRuntimeException
{
  public CaseMapException(String message, Exception cause)
  {
    super(message, cause);
  }

  public CaseMapException(String message)
  {
    super(message);
  }

  public CaseMapException(String message, ICaseMap caseMap, Object... formatArgs)
  {
    super(format(message, caseMap, formatArgs));
  }

  public CaseMapException(String message, ICaseMap caseMap, Exception ex, Object... formatArgs)
  {
    super(format(message, caseMap, formatArgs), ex);
  }

  private static String format(String message, ICaseMap caseMap, Object... formatArgs)
  {
    // The message is always run through MessageFormat, even with no arguments, so single quotes in
    // it act as quoting.
    message = MessageFormat.format(message, formatArgs);
    if (caseMap != null)
    {
      message += " in case map '"+caseMap.getUuid()+"' ("+caseMap.getFilename()+")";
    }
    return message;
  }
}
