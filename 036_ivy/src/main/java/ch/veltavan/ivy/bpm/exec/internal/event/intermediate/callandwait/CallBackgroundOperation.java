/*
 * Background job that performs one bean call for a call-and-wait element and can cancel it. It
 * stores the input process data, the request id and the script context, and passes all three to
 * CallBeanHolder.perform. abort sends the same request id to the holder, so the cancel refers to
 * the call that was started. The error and timeout settings are handed to the base class.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.callandwait;

import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.process.engine.internal.engine.RequestId;
import ch.veltavan.ivy.process.extension.UserAsynchronousProcessExtensionResult;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

class CallBackgroundOperation extends AbstractBackgroundOperation<UserAsynchronousProcessExtensionResult>
{
  private CallBeanHolder beanHolder;
  private CompositeObject processData;
  private RequestId requestId;
  private IIvyScriptContext ivyScriptContext;

  CallBackgroundOperation(
          ErrorConfig error, 
          Timeout timeout,
          CompositeObject processData,
          RequestId requestId,
          CallBeanHolder beanHolder, 
          IIvyScriptContext ivyScriptContext)
  {
    super(error, timeout);
    this.processData = processData;
    this.requestId = requestId;
    this.beanHolder = beanHolder;
    this.ivyScriptContext = ivyScriptContext;

    // Records the bean's class name as an attribute of this operation.
    addAttribute("JavaClassName", beanHolder.getJavaClass().getClassName());
  }

  @Override
  public UserAsynchronousProcessExtensionResult execute() throws Exception
  {
    return beanHolder.perform(requestId, processData, ivyScriptContext);
  }

  @Override
  public void abort()
  {
    beanHolder.abort(requestId);
  }
}
