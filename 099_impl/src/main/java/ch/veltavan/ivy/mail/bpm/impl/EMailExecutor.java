/*
 * Executor the engine uses for email elements. It creates the background operation from the
 * injected application, request, response and script executor provider. After the operation
 * completes, it hands the incoming process data back as it was, so sending mail leaves that data
 * unchanged.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

class EMailExecutor implements IBackgroundActivityExecutor<EMailExecutorConfig, Void> {

  @Inject
  private IApplication application;
  @Inject
  private IProcessRequest request;
  @Inject
  private IResponse response;
  @Inject
  Provider<BpmIvyScriptExecutor> ivyScriptExecutor;

  @Override
  public IBackgroundOperation<Void> createBackgroundOperation(EMailExecutorConfig config, Object in,
          IBpmnExecutionContext context) {
    return new EMailBackgroundOperation(config, application, ivyScriptExecutor, in, request, response);
  }

  @Override
  public Object handleBackgroundOperationResult(EMailExecutorConfig config, Object in,
          IBackgroundOperationResult<Void> result, IBpmnExecutionContext context) {
    // The operation's result is ignored, and the incoming data is passed on.
    return in;
  }

}
