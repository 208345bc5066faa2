/*
 * Unchecked error with a fixed message saying the rule base holds rules of an inactive process
 * model version.
 */
package ch.veltavan.ivy.rule.engine.api.exception;

public class InvalidatedRuleBaseException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public InvalidatedRuleBaseException()
  {
    super("This RuleBase is invalidated. It contains rule which belongs to an inactive Process Model Version. "
            + "You should create a new RuleBase.");
  }
}
