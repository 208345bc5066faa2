/*
 * Passes start and stop on to the executor adapter of a process element when that adapter
 * implements ILifecycleSupport. Each call runs inside a ProcessElementContext built for that
 * element.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.bpm.engine.internal.di.ProcessElementContext;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;

public class ProcessElementLifecycleSupport implements ILifecycleSupport
{

  private final ProcessElement processElement;

  public ProcessElementLifecycleSupport(ProcessElement processElement)
  {
    this.processElement = processElement;
  }

  @Override
  public void start() throws Exception
  {
    if (hasLifecycleSupport())
    {
      // A fresh ProcessElementContext is built for each call; no context object is kept between
      // start and stop.
      new ProcessElementContext(processElement).executeInContext(() -> getLifecycleSupport().start());
    }
  }

  @Override
  public void stop() throws Exception
  {
    if (hasLifecycleSupport())
    {
      new ProcessElementContext(processElement).executeInContext(() -> getLifecycleSupport().stop());
    }
  }

  private boolean hasLifecycleSupport()
  {
    // When this is false, start and stop return without doing anything.
    return processElement.getExecutorAdapter() instanceof ILifecycleSupport;
  }

  private ILifecycleSupport getLifecycleSupport()
  {
    return (ILifecycleSupport) processElement.getExecutorAdapter();
  }

}
