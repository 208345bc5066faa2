/*
 * Builds the background operation for one program interface execution. On each call it turns the
 * element's timeout config into a Timeout and derives a request id from the injected current
 * process request. It combines these with the error config, the input data, the bean holder and
 * the injected script context. The new operation is returned wrapped by the builder after
 * withExecuteAsSessionUser has been applied.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.programinterface;

import ch.veltavan.ivy.bpm.engine.restricted.background.BackgroundOperationWrapperBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutEvaluator;
import ch.veltavan.ivy.process.engine.internal.engine.RequestId;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import javax.inject.Inject;

public class ProgramInterfaceBackgroundOperationFactory
{
  @Inject
  private BackgroundOperationWrapperBuilder<CompositeObject> wrapperBuilder;
  @Inject
  private IIvyScriptContext ivyScriptContext;
  @Inject
  private IProcessRequest processRequest;
  @Inject
  private TimeoutEvaluator timeoutEvaluator;

  public IBackgroundOperation<CompositeObject> createBackgroundOperation(ProgramInterfaceExecutorConfig config, Object in,
                                                                     ProgramInterfaceBeanHolder beanHolder)
  {
    Timeout timeout = timeoutEvaluator.evaluate(config.getTimeout());
    RequestId requestId = new RequestId(processRequest);
    // The input is cast to CompositeObject, so any other input type throws ClassCastException
    // here, before the operation exists.
    ProgramInterfaceBackgroundOperation programInterfaceBackgroundOperation = new ProgramInterfaceBackgroundOperation(
            config.getError(),
            timeout,
            (CompositeObject) in,
            requestId,
            beanHolder,
            ivyScriptContext
    );
    return wrapperBuilder.withExecuteAsSessionUser().wrap(programInterfaceBackgroundOperation);
  }

}
