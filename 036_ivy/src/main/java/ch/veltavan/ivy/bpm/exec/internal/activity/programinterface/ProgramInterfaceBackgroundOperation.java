/*
 * Background operation that runs one program interface call. It keeps the process data, request
 * id, bean holder and script context given at construction and forwards them to the bean holder
 * when executed. Aborting passes the same request id to the holder, so the abort refers to the
 * call this operation started.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.programinterface;

import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.process.engine.internal.engine.RequestId;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

class ProgramInterfaceBackgroundOperation extends AbstractBackgroundOperation<CompositeObject>
{
  private ProgramInterfaceBeanHolder beanHolder;
  private CompositeObject processData;
  private RequestId requestId;
  private IIvyScriptContext ivyScriptContext;

  ProgramInterfaceBackgroundOperation(ErrorConfig error,
                                    Timeout timeout, CompositeObject processData,
                                    RequestId requestId,
                                    ProgramInterfaceBeanHolder beanHolder,
                                    IIvyScriptContext ivyScriptContext)
  {
    // Error handling and timeout are passed to the base operation, which applies them around
    // execute.
    super(error, timeout);
    this.processData = processData;
    this.requestId = requestId;
    this.beanHolder = beanHolder;
    this.ivyScriptContext = ivyScriptContext;
    // Tags the operation with the configured bean class name under the key JavaClassName. The bean
    // holder must be non-null and carry a Java class at construction time.
    addAttribute("JavaClassName", beanHolder.getJavaClass().getClassName());
  }

  @Override
  public CompositeObject execute() throws Exception
  {
    return beanHolder.perform(requestId, processData, ivyScriptContext);
  }

  public void abort()
  {
    beanHolder.abort(requestId);
  }

}
