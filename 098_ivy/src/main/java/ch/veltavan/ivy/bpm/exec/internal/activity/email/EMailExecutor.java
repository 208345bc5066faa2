/*
 * Creates the background operation for an email step, handing it the injected project,
 * application, request, response and script executor provider together with the step configuration
 * and the process data. When the operation finishes, the process data is returned as it came in,
 * so sending an email leaves the step's output unchanged.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;

import javax.inject.Inject;
import javax.inject.Provider;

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

  /**
   * A Provider is passed on so the operation fetches an executor each time it runs an attachment
   * script.
   */
  @Inject
  Provider<BpmIvyScriptExecutor> ivyScriptExecutor;

  @Override
  public IBackgroundOperation<Void> createBackgroundOperation(EMailExecutorConfig config, Object in,
          IBpmnExecutionContext context)
  {
    return new EMailBackgroundOperation(config, ivyProject, application, ivyScriptExecutor, in, request, response);
  }

  @Override
  public Object handleBackgroundOperationResult(EMailExecutorConfig config, Object in,
          IBackgroundOperationResult<Void> result, IBpmnExecutionContext context)
  {
    return in;
  }
}
