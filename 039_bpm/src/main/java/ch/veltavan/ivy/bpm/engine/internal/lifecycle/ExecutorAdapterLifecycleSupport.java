/*
 * Forwards start and stop to the BPMN executor of an adapter when that executor takes part in the
 * lifecycle, and does nothing otherwise.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.ProcessElementExecutorAdapter;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;

public class ExecutorAdapterLifecycleSupport implements ILifecycleSupport
{
  private final ProcessElementExecutorAdapter<?, ?> executorAdapter;

  public ExecutorAdapterLifecycleSupport(ProcessElementExecutorAdapter<?, ?> executionAdapter)
  {
    this.executorAdapter = executionAdapter;
  }

  @Override
  public void start() throws Exception
  {
    if (hasLifecycleSupport())
    {
      getLifecycleSupport().start();
    }
  }

  @Override
  public void stop() throws Exception
  {
    if (hasLifecycleSupport())
    {
      getLifecycleSupport().stop();
    }
  }

  private boolean hasLifecycleSupport()
  {
    // True if the executor instance held by the info implements ILifecycleSupport, or if its
    // executor class does, so an executor known only by its class also counts.
    return executorAdapter.getInfo().getExecutor() instanceof ILifecycleSupport
        || ILifecycleSupport.class.isAssignableFrom(executorAdapter.getInfo().getExecutorClass());
  }

  private ILifecycleSupport getLifecycleSupport()
  {
    // This cast is only reached after hasLifecycleSupport returned true.
    return (ILifecycleSupport) executorAdapter.getBpmnExecutor();
  }

}
