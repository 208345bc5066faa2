/*
 * Background operation for one call of a program interface bean. It captures the process data,
 * request id and script context at construction and passes them to the bean holder's perform when
 * executed. abort forwards the same request id to the holder.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.classic;

import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.process.engine.impl.RequestId;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

class ProgramInterfaceBackgroundOperation extends AbstractBackgroundOperation<CompositeObject>
{
  private final ProgramInterfaceBeanHolder beanHolder;
  private final CompositeObject processData;
  private final RequestId requestId;
  private final IIvyScriptContext ivyScriptContext;

  ProgramInterfaceBackgroundOperation(ErrorConfig error, Timeout timeout, CompositeObject processData, RequestId requestId,
          ProgramInterfaceBeanHolder beanHolder, IIvyScriptContext ivyScriptContext)
  {
    super(error, timeout);
    this.processData = processData;
    this.requestId = requestId;
    this.beanHolder = beanHolder;
    this.ivyScriptContext = ivyScriptContext;
    // Records the configured bean's class name as the JavaClassName attribute of the operation.
    this.addAttribute("JavaClassName", beanHolder.getJavaClass().getClassName());
  }

  @Override
  public CompositeObject execute() throws Exception
  {
    return beanHolder.perform(requestId, processData, ivyScriptContext);
  }

  public void abort()
  {
    // Does nothing when the holder has no bean instance.
    beanHolder.abort(requestId);
  }

}
