/*
 * Unchecked error for failed rule loading, created with a message alone or with a message and
 * cause.
 */
package ch.veltavan.ivy.rule.engine.api.exception;

public class RuleLoaderException extends RuntimeException
{

  private static final long serialVersionUID = 1L;

  public RuleLoaderException(String message)
  {
    super(message);
  }
  
  public RuleLoaderException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
