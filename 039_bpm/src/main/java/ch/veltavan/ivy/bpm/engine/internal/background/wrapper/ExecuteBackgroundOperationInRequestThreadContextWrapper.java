package ch.veltavan.ivy.bpm.engine.internal.background.wrapper;

import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Invokes a wrapped {@link IBackgroundOperation} in the context of request
 * thread. On creation of the wrapper, the current thread context data is saved.
 * When executing the wrapped operation, it temporarily adopts the saved thread
 * context.
 */
public class ExecuteBackgroundOperationInRequestThreadContextWrapper<T> extends BackgroundOperationWrapper<T>
{
  /**
   * Field initializers run at construction, so this captures the creating thread's context, not
   * that of the thread that later executes.
   */
  private final Object originalThreadContextMemento = IvyThreadContext.saveToMemento();

  public ExecuteBackgroundOperationInRequestThreadContextWrapper(IBackgroundOperation<T> wrappedOperation)
  {
    super(wrappedOperation);
  }

  @Override
  public T execute() throws Exception
  {
    IvyThreadContext.restoreFromMemento(originalThreadContextMemento);
    try
    {
      return super.execute();
    }
    finally
    {
      // Reset in finally so the executing thread keeps none of the restored context, even when the
      // operation throws.
      IvyThreadContext.reset();
    }
  }
}
