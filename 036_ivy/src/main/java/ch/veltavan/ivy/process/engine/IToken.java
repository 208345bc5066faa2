package ch.veltavan.ivy.process.engine;

import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Internal token interface.
 */
public interface IToken
{
  /**
   * Returns the process data carried by this token.
   */
  public IIvyDataObject getProcessData();
  
  /**
   * Returns the identifier for the process request relating to this token.
   * @return process request identifier
   */
  public IRequestId getRequestId();
  
  /**
   * Returns the process call stack to is used for calling an external web service.
   * @return call stack
   */
  public ICallStack getExternalCallStack();
}
