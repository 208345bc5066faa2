package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.streamer.in.ZClassResolver;

/**
 * Finds modules for processes in a managed resource data model
 */
public class ManagedModuleResolver implements ZClassResolver.ModuleResolver
{
  private final IProjectProcessManager mgr;
  public ManagedModuleResolver(IProjectProcessManager mgr)
  {
    this.mgr = mgr;
  }

  /**
   * Finds the component module of the process with the given id.
   * returns null if no module could be found.
   */
  @Override
  public ComponentModule findModule(String processId)
  {
    // A null manager is accepted, as ModToJsonMigration can pass one. Lookups then never find a
    // module.
    if (mgr == null)
    {
      return null;
    }
    // Only a process implementing IZProcessInternas has a module here. A missing or other process
    // gives null.
    IProcess process = mgr.findProcess(processId, false);
    if (process instanceof IZProcessInternas)
    {
      return ((IZProcessInternas)process).getComponentModule();
    }
    return null;
  }

}
