/*
 * Unchecked error for an unknown or invalid rule namespace, built from a message with or without a
 * cause.
 */
package ch.veltavan.ivy.rule.engine.api.exception;

public class RuleNamespaceNotFoundException extends RuntimeException
{
  private static final long serialVersionUID = 1L;
  
  public RuleNamespaceNotFoundException(String message)
  {
    super(message);
  }
  
  public RuleNamespaceNotFoundException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
