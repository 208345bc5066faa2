/*
 * Acts as a singleton provider that creates one ProjectProcessManger per project and lists the
 * process files from a project's process and dialog folders. findProcessRdm maps a process model
 * back to its data model by scanning only the models already loaded in the cached project
 * managers.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.ProcessNameExtensions;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

@Singleton
public class ProcessRdmProvider
        extends AbstractResourceDataModelProvider<IProjectProcessManager, IProcess>
        implements IProcessManager {

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot) {
    FolderResource folderProcess = projectRoot.folder("process");
    FolderResource folderHD = projectRoot.folder("dialog");
    // Collects files from both folders and keeps only those that ProcessNameExtensions accepts as
    // processes.
    return Stream.concat(folderProcess.allFiles(), folderHD.allFiles())
        .filter(ProcessNameExtensions::isProcess)
        .map(Resource.class::cast)
        .toList();
  }

  @Override
  public Optional<IProcess> findProcessRdm(ch.veltavan.ivy.process.model.Process process) {
    // Matches by identity (==), so only the exact model instance held by a loaded data model is
    // found; calling getModel builds the model of each loaded data model scanned.
    return getCachedProjectDataModels().stream()
      .flatMap(IProjectProcessManager::getLoadedProcesses)
      .filter(rdm -> rdm.getModel() == process)
      .findAny();
  }

  @Override
  protected IProjectProcessManager createProjectDataModel(ProjectModel project) {
    return new ProjectProcessManger(this, project);
  }

}
