/*
 * Unchecked error for a failed rule base creation, always built with a message and its cause.
 */
package ch.veltavan.ivy.rule.engine.api.exception;

public class RuleBaseCreatorException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public RuleBaseCreatorException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
