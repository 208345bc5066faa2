package ch.veltavan.ivy.scripting.exceptions.invocation;

import java.text.MessageFormat;

/**
 * An Exception which is thrown if the classname is not valid.
 */
@SuppressWarnings("serial")
public class IvyScriptIllegalClassNameException extends IvyScriptInvocationException
{
  private final String fClassName;
  
  /**
   * Creates new illegal class name exception
   * @param className
   *          the illegal class name
   */
  public IvyScriptIllegalClassNameException(String className)
  {
    // Example: "X" gives "X is an illegal class name". The name is also kept for getClassName.
    super(MessageFormat.format("{0} is an illegal class name",className));
    fClassName = className;
  }
  
  /**
   * @return the illegal class name
   */
  public String getClassName()
  {
    return fClassName;
  }
}
