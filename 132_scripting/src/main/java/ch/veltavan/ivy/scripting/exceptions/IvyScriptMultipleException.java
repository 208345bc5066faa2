/*
 * Bundles several script exceptions into one and keeps the list. The message is a fixed header
 * followed by each inner message on its own indented line.
 */
package ch.veltavan.ivy.scripting.exceptions;

import java.util.List;

/**
 * Wrapper for multiple script exceptions.
 */
public class IvyScriptMultipleException extends IvyScriptException
{
  private List<IvyScriptException> fExceptions;
  
  public IvyScriptMultipleException(List<IvyScriptException> exceptions)
  {
    super(createMessage(exceptions));
    fExceptions = exceptions;
  }

  public List<IvyScriptException> getExceptions()
  {
    return fExceptions;
  }

  /**
   * Runs before the field is assigned, so a null list fails here. Two exceptions with messages "a"
   * and "b" give the header, then "\n   a" and "\n   b". An empty list gives only the header.
   */
  private static String createMessage(List<IvyScriptException> exceptions)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("IvyScriptMultipleExceptions:");
    for (IvyScriptException ex : exceptions)
    {
      sb.append("\n   ");
      sb.append(ex.getMessage());
    }
    return sb.toString();
  }

}
