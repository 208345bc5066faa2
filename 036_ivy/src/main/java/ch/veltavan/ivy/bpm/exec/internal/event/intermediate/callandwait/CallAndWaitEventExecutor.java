/*
 * Runs a call-and-wait element in two phases: a background operation first calls the configured
 * bean, then its result becomes a waiting task that is later resumed or rejoined. Creating the
 * operation is delegated to CallBackgroundOperationFactory, while handling the result, resuming
 * and rejoining are delegated to WaitTaskExecutor. One element-scoped CallBeanHolder is shared by
 * every operation this executor creates, and its start and stop follow the executor's own
 * lifecycle.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.callandwait;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallAndWaitIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.extension.UserAsynchronousProcessExtensionResult;

import javax.inject.Inject;

@ProcessElementScoped
public class CallAndWaitEventExecutor implements ICallAndWaitIntermediateEventExecutor<CallAndWaitEventConfig, UserAsynchronousProcessExtensionResult>,
        ILifecycleSupport
{
  @Inject
  private CallBeanHolder beanHolder;
  @Inject
  private DiInjector injector;

  @Override
  public IBackgroundOperation<UserAsynchronousProcessExtensionResult> createCallBackgroundOperation(CallAndWaitEventConfig config, Object in,
          IBpmnExecutionContext context) throws BpmError
  {
    // The injected holder is passed along, so the background operation calls the bean held by the
    // same holder that start and stop manage.
    return getCallBackgroundOperationFactory().createBackgroundOperation(config, in, beanHolder);
  }

  @Override
  public void handleCallBackgroundOperationResultAndCreateWaitTask(CallAndWaitExecutionContext<UserAsynchronousProcessExtensionResult> context,
          CallAndWaitEventConfig config) throws BpmError
  {
    getWaitTaskExecutor().execute(context, config);
  }

  @Override
  public ResumeData resumeWaitTask(CallAndWaitEventConfig config, String taskIvpLink, IBpmnExecutionContext context) throws BpmError
  {
    return getWaitTaskExecutor().resumeWaitTask(config, taskIvpLink);
  }

  @Override
  public void rejoinWaitTask(CallAndWaitEventConfig config, IBpmnExecutionContext context) throws BpmError
  {
    getWaitTaskExecutor().rejoinWaitTask(config, context);
  }

  @Override
  public void start() throws Exception
  {
    beanHolder.start();
  }

  @Override
  public void stop() throws Exception
  {
    beanHolder.stop();
  }

  /**
   * Both helpers ask the injector for the object on every call instead of keeping it in a field,
   * so each use gets whatever instance the injector provides at that moment.
   */
  private CallBackgroundOperationFactory getCallBackgroundOperationFactory()
  {
    return injector.getInstance(CallBackgroundOperationFactory.class);
  }

  private WaitTaskExecutor getWaitTaskExecutor()
  {
    return injector.getInstance(WaitTaskExecutor.class);
  }
}
