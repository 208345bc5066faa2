/*
 * Executes a program interface element as a background activity. createBackgroundOperation hands
 * the config, the input and this element's bean holder to a factory obtained from the injector.
 * Once the operation ends, handleBackgroundOperationResult picks the data that leaves the element.
 * The lifecycle calls start and stop go straight to the bean holder, the same instance the
 * operations use.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.programinterface;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import javax.inject.Inject;

@ProcessElementScoped
class ProgramInterfaceExecutor implements IBackgroundActivityExecutor<ProgramInterfaceExecutorConfig, CompositeObject>, ILifecycleSupport
{
  @Inject
  private ProgramInterfaceBeanHolder beanHolder;
  @Inject
  private DiInjector injector;

  @Override
  public IBackgroundOperation<CompositeObject> createBackgroundOperation(ProgramInterfaceExecutorConfig config,
                                                                   Object in,
                                                                   IBpmnExecutionContext context)
  {
    // The execution context argument is not used; everything the operation needs comes from the
    // config, the input and the bean holder.
    return getBackgroundOperationFactory().createBackgroundOperation(config, in, beanHolder);
  }

  @Override
  public Object handleBackgroundOperationResult(ProgramInterfaceExecutorConfig config,
                                                Object in,
                                                IBackgroundOperationResult<CompositeObject> result,
                                                IBpmnExecutionContext context)
  {
    // On success the data returned by the bean continues; otherwise the original input is returned
    // unchanged, so a failed call leaves the process data as it was before the element.
    if (result.isSuccessful())
    {
      return result.getResult();
    }
    return in;
  }

  public void start() throws Exception
  {
    beanHolder.start();
  }

  public void stop() throws Exception
  {
    beanHolder.stop();
  }

  private ProgramInterfaceBackgroundOperationFactory getBackgroundOperationFactory()
  {
    // Resolved from the injector on every call instead of being kept in a field.
    return injector.getInstance(ProgramInterfaceBackgroundOperationFactory.class);
  }

}
