package ch.veltavan.ivy.process.rdm;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ProvidedBy;

import java.util.Optional;

@ProvidedBy(ProcessRdmInstanceProvider.class)
public interface IProcessManager extends IResourceDataModelProvider<IProjectProcessManager, IProcess> {

  /**
   * Retrieves the process model elements of the given element.
   *
   * @param process to retrieve data-model for
   * @return data-model, if the element is located within a process
   * @deprecated since 14.0
   */
  @Deprecated(since = "14.0")
  Optional<IProcess> findProcessRdm(ch.veltavan.ivy.process.model.Process process);

  /**
   * Static access to the current data model manager for processes.
   *
   * @return manager
   */
  static IProcessManager instance() {
    // Looks up the manager from the global injector on every call. ProcessRdmInstanceProvider,
    // named in @ProvidedBy, supplies the instance.
    return DiCore.getGlobalInjector().getInstance(IProcessManager.class);
  }

}
