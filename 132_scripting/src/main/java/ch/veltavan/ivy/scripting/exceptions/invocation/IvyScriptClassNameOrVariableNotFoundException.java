package ch.veltavan.ivy.scripting.exceptions.invocation;

import java.text.MessageFormat;

/**
 * An Exception in case of an expression can only be a Composite Class but no
 * Composite Class is found. 
 * Example if expression "Contract.Date.PayDate"
 * was notified but "Contract" is not a declared IvyVariable.
 * Or if a call to a function was made but no function was found
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptClassNameOrVariableNotFoundException extends IvyScriptInvocationException
{
  private final String fExpression;

  public IvyScriptClassNameOrVariableNotFoundException(String expression)
  {
    // Example: "Contract.Date.PayDate" gives "Expression Contract.Date.PayDate is incomplete or
    // variable not found".
    super(MessageFormat.format("Expression {0} is incomplete or variable not found", expression));
    fExpression = expression;
  }

  public String getExpression()
  {
    return fExpression;
  }
}
