/*
 * Builds the background operation for one bean call. It resolves the configured timeout, derives a
 * request id from the current process request and wraps the operation so that it runs as the
 * session user. The script context and the process request are injected rather than passed in.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.callandwait;

import ch.veltavan.ivy.bpm.engine.restricted.background.BackgroundOperationWrapperBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutEvaluator;
import ch.veltavan.ivy.process.engine.internal.engine.RequestId;
import ch.veltavan.ivy.process.extension.UserAsynchronousProcessExtensionResult;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import javax.inject.Inject;

public class CallBackgroundOperationFactory
{
  @Inject
  private BackgroundOperationWrapperBuilder<UserAsynchronousProcessExtensionResult> wrapperBuilder;
  @Inject
  private IIvyScriptContext ivyScriptContext;
  @Inject
  private IProcessRequest processRequest;
  @Inject
  private TimeoutEvaluator timeoutEvaluator;

  public IBackgroundOperation<UserAsynchronousProcessExtensionResult> createBackgroundOperation(CallAndWaitEventConfig config, Object in, CallBeanHolder beanHolder)
  {
    // The timeout config is evaluated here, when the call is created, into the concrete Timeout
    // that the operation is given.
    Timeout timeout = timeoutEvaluator.evaluate(config.getTimeout());
    RequestId requestId = new RequestId(processRequest);
    CallBackgroundOperation callBackgroundOperation = new CallBackgroundOperation(
            config.getError(),
            timeout,
            (CompositeObject)in,
            requestId,
            beanHolder, 
            ivyScriptContext);

    return wrapperBuilder
        .withExecuteAsSessionUser()
        .wrap(callBackgroundOperation);
  }
}
