package ch.veltavan.ivy.process.rdm;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.google.inject.ProvidedBy;

import java.util.Optional;

/**
 * Mediator to get the ProjectProcessManager of project.
 *
 * @see ProjectProcessManagerProvider
 */
@ProvidedBy(ProcessRdmInstanceProvider.class)
public interface IProcessManager extends IResourceDataModelProvider<IProjectProcessManager, IProcess>
{
  /**
   * Finds the process of the given process id (uuid)
   *
   * @param processId
   * @return the found process. Null if not contained in any project
   * @throws ResourceDataModelException
   */
  IProcess findProcess(String processId) throws ResourceDataModelException;

  /**
   * Finds the loaded RDM of the given process model.
   *
   * @param processModel the process to find
   * @return the {@link IProcess RDM} of the given process.
   */
  Optional<IProcess> findProcessRdm(ch.veltavan.ivy.process.model.Process processModel);

  /**
   * Preferred way: use di to inject the IProcessManager.
   */
  static IProcessManager instance()
  {
    // Bound via @ProvidedBy to ProcessRdmInstanceProvider, which supplies ProcessManagerS. Each
    // call goes to the global injector, so injection is cheaper where it is available.
    return DiCore.getGlobalInjector().getInstance(IProcessManager.class);
  }

}
