/*
 * Answers process lookups for one project by asking the shared process manager for that project's
 * data model and unwrapping each found IProcess into its process model. The project model is
 * captured once at construction, but the manager is fetched again on every call.
 */
package ch.veltavan.ivy.process.loader.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.loader.ProcessLoader;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.Optional;
import java.util.stream.Stream;

public class ProcessLoaderImpl implements ProcessLoader {

  private final ProjectModel projectModel;

  public ProcessLoaderImpl(Project project) {
    this.projectModel = project.model();
  }

  @Override
  public Optional<ch.veltavan.ivy.process.model.Process> loadById(String guid) {
    // A null result from the manager becomes an empty Optional instead of failing.
    return Optional.ofNullable(projectManager().findProcessInRequired(guid))
            .map(IProcess::getModel);
  }

  @Override
  public Optional<ch.veltavan.ivy.process.model.Process> loadByPath(String name) {
    return Optional.ofNullable(projectManager().findProcessByPath(name))
            .map(IProcess::getModel);
  }

  @Override
  public Stream<ch.veltavan.ivy.process.model.Process> loadAll() {
    // Unlike the single lookups, this walks the data models of the project and all related
    // projects and flattens their process lists into one stream.
    return IProcessManager.instance().getProjectAndAllRelatedProjectDataModelsFor(projectModel)
            .flatMap(manager -> manager.getProcesses().stream())
            .map(IProcess::getModel);
  }

  /**
   * Both single lookups go through this one data model.
   */
  private IProjectProcessManager projectManager() {
    return IProcessManager.instance().getProjectDataModelFor(projectModel);
  }
  
}
