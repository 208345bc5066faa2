/*
 * Exposes the process RDM behind a process model object as an environment. getRdm resolves that
 * RDM, and the facade, namespace path, attribute store and project getters all derive from it.
 * Legacy ProcessZ objects are resolved through their ZObject by the Z process manager, while other
 * processes are looked up by guid. Every getter resolves the RDM again on each call, and nothing
 * is cached.
 */
package ch.veltavan.ivy.process.rdm.env;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.env.ProcessEnvironmentProvider;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IZProcessInternas;
import ch.veltavan.ivy.process.rdm.impl.z.ProcessManagerZ;
import ch.veltavan.ivy.process.rdm.impl.z.ProcessRdmZ;
import ch.veltavan.ivy.process.store.ElementAttributeStore;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.Optional;

public class RdmProcessEnvironment implements ProcessEnvironmentProvider.ProcessEnv
{
  private final ch.veltavan.ivy.process.model.Process process;

  public RdmProcessEnvironment(ch.veltavan.ivy.process.model.Process process)
  {
    this.process = process;
  }

  public Optional<IProcess> getRdm()
  {
    if (process instanceof ProcessZ)
    {
      return getRdmZ();
    }

    // A non-legacy process is found through the global manager by the guid of its pid, and a null
    // result becomes an empty Optional.
    var rdm = IProcessManager.instance().findProcess(process.getPid().getProcessGuid());
    return Optional.ofNullable(rdm);
  }

  public Optional<IProcess> getRdmZ()
  {
    return Optional.ofNullable(process)
            .map(LegacyAPI::of)
            .map(LegacyAPI::getZObject)
            .map(RdmProcessEnvironment::getProcessForZ);
  }

  /**
   * Returns null both when the global manager is not the Z implementation and when the lookup
   * throws, so getRdmZ yields an empty Optional in either case.
   */
  private static IProcess getProcessForZ(ZObject zo)
  {
    try
    {
      var manager = IProcessManager.instance();
      if (!(manager instanceof ProcessManagerZ))
      {
        return null;
      }
      var zMan = (ProcessManagerZ) manager;
      return zMan.getProcessOf(zo);
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  public ZFacade getZFacade()
  {
    // Unlike the other getters this one has no fallback. orElseThrow raises NoSuchElementException
    // when no RDM exists or when the RDM is not an IZProcessInternas.
    return getRdm()
            .filter(IZProcessInternas.class::isInstance)
            .map(IZProcessInternas.class::cast)
            .map(IZProcessInternas::getZFacade)
            .orElseThrow();
  }

  public String getPath()
  {
    return getRdm().map(IProcess::getNamespace).orElse("");
  }

  public ElementAttributeStore getAttributeRepo()
  {
    return getRdm()
            .filter(ProcessRdmZ.class::isInstance)
            .map(ProcessRdmZ.class::cast)
            .map(impl -> impl.getAttributeStore())
            .orElse(new ElementAttributeStore());
  }

  public Project project()
  {
    return getRdm().map(IResourceDataModel::project).orElse(null);
  }

}
