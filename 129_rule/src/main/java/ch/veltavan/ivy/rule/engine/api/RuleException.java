package ch.veltavan.ivy.rule.engine.api;

import ch.veltavan.api.PublicAPI;

/**
 * Thrown when rules can not be loaded or executed, e.g. a namespace without rules or a resource
 * that is no rule. Unchecked; carries only a message.
 */
@PublicAPI
public class RuleException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  @PublicAPI
  public RuleException(String message)
  {
    super(message);
  }
}
