/*
 * Empty program interface bean that ProgramInterfaceBeanHolder.createEmptyBean returns: its
 * perform ignores the request id and script context and hands the incoming process data back
 * unchanged, so data passes straight through.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.programinterface;

import ch.veltavan.ivy.bpm.exec.internal.bean.NullBean;
import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.IUserProcessExtension;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

public class NullProcessExtension extends NullBean implements IUserProcessExtension
{

  @Override
  public CompositeObject perform(IRequestId requestId, CompositeObject in, IIvyScriptContext context)
          throws Exception
  {
    return in;
  }

}
