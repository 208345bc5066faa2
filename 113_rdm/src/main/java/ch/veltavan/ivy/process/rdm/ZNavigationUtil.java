/*
 * Helpers that navigate from a process element ZObject to the process RDM that owns it and to its
 * component module.
 */
package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.rdm.impl.z.ProcessManagerZ;

public class ZNavigationUtil
{
  public static IProcess getProcess(ZObject processElement)
  {
    // An element without a supernode yields no process, and the global manager is not consulted.
    if (processElement.getSupernodeOrNull() == null)
    {
      return null;
    }
    IProcessManager rdm = IProcessManager.instance();
    if (rdm instanceof ProcessManagerZ)
    {
      ProcessManagerZ zMan = (ProcessManagerZ) rdm;
      return zMan.getProcessOf(processElement);
    }
    return null;
  }

  public static ComponentModule getComponentModule(ZObject processElement)
  {
    // Walks up the supernodes while the element belongs to the shared standard module, and returns
    // the module of the first ancestor that has its own.
    while (processElement.getModule() == StandardModule.getInstance())
    {
      processElement = processElement.getSupernode();
    }
    return processElement.getModule();
  }
}
