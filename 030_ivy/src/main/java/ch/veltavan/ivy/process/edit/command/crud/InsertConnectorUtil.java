/*
 * Builds a call signature for a callable process. It takes the signature of a CallSubStart found
 * in the process and names it with the process's name and namespace.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;

public class InsertConnectorUtil
{

  public static ProcessCallSignature anySignatureOf(ch.veltavan.ivy.process.model.Process callable)
  {
    // findOne returns whichever matching start the search yields, so with several starts the one
    // used is not fixed here.
    CallSubStart anyStart = callable.search().type(CallSubStart.class).findOne();
    CallSignature start = anyStart.getSignature();
    IProcess processRdm = ProcessNavigationUtil.getProcess(callable);
    ProcessName name = new ProcessName(processRdm.getName(), processRdm.getNamespace());
    return new ProcessCallSignature(name, start);
  }
  
}
