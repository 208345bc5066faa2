/*
 * Unchecked error for rule building failures, carrying only a message and no cause.
 */
package ch.veltavan.ivy.rule.engine.api.exception;

public class RuleBuilderException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public RuleBuilderException(String message)
  {
    super(message);
  }
}
