/*
 * A base decorator for IBackgroundOperation that forwards each of its five methods unchanged to
 * the wrapped operation. Subclasses override execute to run the wrapped call inside some context
 * and inherit plain delegation for abort, error config, timeout and attributes. The protected
 * constructor means instances are only made through a subclass or from within this package.
 */
package ch.veltavan.ivy.bpm.engine.internal.background.wrapper;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.engine.restricted.error.ErrorAttributes;

public class BackgroundOperationWrapper<T> implements IBackgroundOperation<T>
{
  private final IBackgroundOperation<T> wrappedOperation;

  protected BackgroundOperationWrapper(IBackgroundOperation<T> wrappedOperation)
  {
    this.wrappedOperation = wrappedOperation;
  }

  @Override
  public T execute() throws Exception
  {
    // Subclasses reach the wrapped operation through super.execute(), which ends here.
    return wrappedOperation.execute();
  }

  @Override
  public void abort()
  {
    wrappedOperation.abort();    
  }

  @Override
  public ErrorConfig getError()
  {
    return wrappedOperation.getError();
  }

  @Override
  public Timeout getTimeout()
  {
    return wrappedOperation.getTimeout();
  }

  @Override
  public ErrorAttributes getAttributes()
  {
    return wrappedOperation.getAttributes();
  }
}
