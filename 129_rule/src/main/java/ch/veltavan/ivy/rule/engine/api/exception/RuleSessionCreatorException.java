/*
 * Unchecked error for a rule session that could not be created, always carrying a message and
 * cause.
 */
package ch.veltavan.ivy.rule.engine.api.exception;

public class RuleSessionCreatorException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public RuleSessionCreatorException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
