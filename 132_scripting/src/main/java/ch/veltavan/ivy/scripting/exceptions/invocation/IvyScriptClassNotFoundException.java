package ch.veltavan.ivy.scripting.exceptions.invocation;

import java.text.MessageFormat;

/**
 * An Exception in case of an expression can only be a Composite Class but no
 * Composite Class is found. Example "System.out"
 * was notified but no class "System" is found.
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptClassNotFoundException extends IvyScriptInvocationException
{
  private final String fClassName;

  public IvyScriptClassNotFoundException(String className)
  {
    super(MessageFormat.format("Class {0} not found", className));
    fClassName = className;
  }
  
  /**
   * The caller's message is used as is. The class name is kept only for getClassName and is not
   * added to the text.
   */
  public IvyScriptClassNotFoundException(String className, String message)
  {
    super(message);
    fClassName = className;
  }

  public String getClassName()
  {
    return fClassName;
  }
}
