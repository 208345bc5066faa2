// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.testframework;

import com.solvozo.testframework.operator.ULCComponentOperator;

/** A piece of test code that runs on the event dispatch thread of the client; it may set a result. */
public abstract class TestCommand
{
  private Object result;
  private ULCComponentOperator operator;

  protected abstract void proceed() throws Throwable;

  protected void setResult(Object result)
  {
    this.result = result;
  }

  public Object getResult()
  {
    return result;
  }

  /** the operator whose component the command works on (set by the operator that runs it) */
  protected ULCComponentOperator getOperator()
  {
    return operator;
  }

  public void setOperator(ULCComponentOperator operator)
  {
    this.operator = operator;
  }
}
