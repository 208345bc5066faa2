/*
 * User process extension that does nothing, used as the empty bean of ProgramInterfaceBeanHolder.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.classic;

import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.IUserProcessExtension;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

public class NullProcessExtension extends NullBean implements IUserProcessExtension
{

  @Override
  public CompositeObject perform(IRequestId requestId, CompositeObject in, IIvyScriptContext context) throws Exception
  {
    // Hands the incoming process data back unchanged and ignores the request id and the context.
    return in;
  }

}
