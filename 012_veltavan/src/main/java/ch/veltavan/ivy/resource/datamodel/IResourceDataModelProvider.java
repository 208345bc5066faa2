package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;

/**
 * 
 * Provider for a special domain model for the application development.
 *
 */
public interface IResourceDataModelProvider<T extends IProjectResourceDataModel<D>, D extends IResourceDataModel>
        extends IManager
{
  /**
   * T is the per-project manager and D the single model type it holds. This method returns the
   * provider's own name, not the model's.
   */
  String getName();

  /**
   * The name of the concrete resource data model.
   * 
   * @return the name
   */
  String getResourceDataModelName();

  /**
   * Get the resource data model for the given project.
   * 
   * @param pmv
   * @return the resource data model for the given project
   */
  T getProjectDataModelFor(IProcessModelVersion pmv);

  /**
   * Get the resource data model for the given project.
   * 
   * @param project
   * @return the data model for the given project
   */
  default T getProjectDataModelFor(Project project)
  {
    // Goes through the PMV overload. If IProcessModelVersion.of finds no PMV for the project, that
    // overload receives null.
    return getProjectDataModelFor(IProcessModelVersion.of(project));
  }

  /**
   * Get the resource data model for the given project model. Goes through the PMV overload like
   * the Project overload.
   * 
   * @param project
   * @return the data model for the given project
   */
  default T getProjectDataModelFor(ProjectModel project)
  {
    return getProjectDataModelFor(IProcessModelVersion.of(project));
  }

  /**
   * Get the resource data model for the given project.
   * 
   * @param project
   * @return the data model for the given project
   */
  T getProjectDataModelFor(IProject project);

  /**
   * Get the resource data model for the given resource.
   * 
   * @param res
   * @return the data model for the given resource
   */
  D getDataModelFor(IResource res);

  /**
   * {@link #getDataModelFor(IResource)} for callers that pass a progress monitor; the read reports no progress.
   */
  default D getDataModelFor(IResource res, org.eclipse.core.runtime.IProgressMonitor monitor)
  {
    return getDataModelFor(res);
  }

  /**
   * Get edit version of resource data model for the given resource.
   * 
   * @param res
   * @return the data editable version of the given resource
   */
  IEditResourceDataModel<D> getEditDataModelFor(IResource res);

  /**
   * Get the edit version for the given storage. Uses the data model manager of the given project.
   * 
   * @param storage
   * @param project
   * @return the edit version for the given resource
   */
  IEditResourceDataModel<D> getEditDataModelFor(IStorage storage, IProject project);

  /**
   * Creates a resource data model manager for all current open projects.
   * 
   * @return the result of all data models of an open project
   */
  ReadResult<D> getDataModels();

  /**
   * Request to get informed about all changes to the current data model.
   * 
   * @param wml
   */
  void addResourceDataModelListener(IResourceDataModelListener wml);

  /**
   * Counterpart of addResourceDataModelListener. Pass the same instance that was added.
   */
  void removeResourceDataModelListener(IResourceDataModelListener wml);

  /**
   * Returns <code>true</code> if the given resource is handled as data model in this domain.
   * 
   * @param res
   * @return <code>true</code> if the resource belongs to the data model
   */
  boolean isDataModelResource(IResource res);

  /**
   * Returns <code>true</code> if the given folder has resources that are handled as data model in
   * this domain.
   * 
   * @param folder
   * @return <code>true</code> if the folder contains data model elements
   */
  boolean hasDataModelResources(IFolder folder);

  /**
   * utility method to provide a list of all resources implementing this datamodel for a given folder
   */
  default List<Resource> dataModelResource(FolderResource folder)
  {
    // The files below the folder that this provider handles, checked as the workspace files at the
    // same path in the project whose file system holds the folder.
    for (T projectDataModel : getProjectDataModels())
    {
      if (folder.root().uri().equals(projectDataModel.project().fs().root().uri()))
      {
        IProject project = projectDataModel.getProject();
        return folder.allFiles()
                .filter(file -> isDataModelResource(project.getFile(file.path().toString())))
                .map(Resource.class::cast)
                .toList();
      }
    }
    return List.of();
  }

  /**
   * List the version of data models of all required projects.
   * 
   * @return a list with all project specific data model versions
   */
  List<T> getProjectDataModels();

  /**
   * The scope decides whether required or dependent projects are added to the given project's
   * model.
   */
  List<T> getProjectAndAllRelatedProjectDataModelsFor(Project project, ProjectRelationSearchScope scope);

  /**
   * 
   * @param project
   * @param scope
   * @deprecated use {@link #getProjectAndAllRelatedProjectDataModelsFor(Project, ProjectRelationSearchScope)} instead
   */
  @Deprecated
  List<T> getProjectAndAllRelatedProjectDataModelsFor(IProject project, ProjectRelationSearchScope scope);

  /**
   * The data models of the given project model and of all projects it requires.
   */
  default Stream<T> getProjectAndAllRelatedProjectDataModelsFor(ProjectModel project)
  {
    return getProjectAndAllRelatedProjectDataModelsFor(IProcessModelVersion.of(project).project(),
            ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).stream();
  }

  /**
   * Checks if the given file may be modified in the given context.
   * 
   * @param content file to check
   * @param context of the modification
   * @return <code>true</code> if the file may be modified
   */
  boolean canModify(IFile content, Object context);

  /**
   * Will be called to force the provider to stop working with the given project. Usually called
   * when a project is deleted or closed.
   * 
   * @param project the project
   */
  void stop(ProjectModel project);
}
