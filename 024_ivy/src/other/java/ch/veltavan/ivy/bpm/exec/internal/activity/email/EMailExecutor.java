/*
 * Connects the email activity to background execution. Each call creates an
 * EMailBackgroundOperation from the config and the injected project, application, request and
 * response. When the operation finishes, the incoming process data is passed on unchanged, because
 * the operation's result type is Void.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;

import javax.inject.Inject;

class EMailExecutor implements IBackgroundActivityExecutor<EMailExecutorConfig, Void>
{

  @Inject
  private IIvyProject ivyProject;

  @Inject
  private IApplication application;

  @Inject
  private IProcessRequest request;

  @Inject
  private IResponse response;

  @Override
  public IBackgroundOperation<Void> createBackgroundOperation(EMailExecutorConfig config, Object in,
          IBpmnExecutionContext context)
  {
    return new EMailBackgroundOperation(config, ivyProject, application, request, response);
  }

  /**
   * The result is not inspected, whether it succeeded or not. The process data object is returned
   * exactly as it came in.
   */
  @Override
  public Object handleBackgroundOperationResult(EMailExecutorConfig config, Object in,
          IBackgroundOperationResult<Void> result, IBpmnExecutionContext context)
  {
    // Nothing to do
    return in;
  }
}
