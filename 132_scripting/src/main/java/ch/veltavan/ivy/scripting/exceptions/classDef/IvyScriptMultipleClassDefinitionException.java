/*
 * Bundles several class definition errors into one exception, building its message from theirs
 * when constructed and keeping the list for getExceptions.
 */
package ch.veltavan.ivy.scripting.exceptions.classDef;

import java.util.List;

public class IvyScriptMultipleClassDefinitionException extends IvyScriptClassDefinitionException
{

  private final List<IvyScriptClassDefinitionException> fExceptions;

  public IvyScriptMultipleClassDefinitionException(List<IvyScriptClassDefinitionException> exceptions)
  {
    // The message is built by a static helper because super must run before any field is set; the
    // list is stored as passed, not copied.
    super(createMessage(exceptions));
    fExceptions = exceptions;
  }

  public List<IvyScriptClassDefinitionException> getExceptions()
  {
    return fExceptions;
  }

  private static String createMessage(List<IvyScriptClassDefinitionException> exceptions)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("IvyScriptMultipleExceptions:");
    for (IvyScriptClassDefinitionException ex : exceptions)
    {
      // Two errors with messages A and B give "IvyScriptMultipleExceptions:" followed by one
      // indented line each; an empty list gives only the header.
      sb.append("\n   ");
      sb.append(ex.getMessage());
    }
    return sb.toString();
  }
}
