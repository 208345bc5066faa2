package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds the data models of one project for one domain. Each instance is obtained through an
 * IResourceDataModelProvider.
 */
public interface IProjectResourceDataModel<T extends IResourceDataModel>
{
  void initialize(Object... args);

  /**
   * All resources will be read if no one was loaded yet. So the resource structure must also
   * include not immediately related resources that are referenced from the resources from that the
   * search starts.
   * 
   * @param scope
   * @return the data models of the resources that are special or the search starts at and that are
   *         found out
   */
  ReadResult<T> getDataModels(ProjectRelationSearchScope scope);

  /**
   * {@link #getDataModels(ProjectRelationSearchScope)} for callers that pass a progress monitor;
   * the read reports no progress.
   */
  default ReadResult<T> getDataModels(ProjectRelationSearchScope scope, IProgressMonitor monitor)
  {
    return getDataModels(scope);
  }

  /**
   * All resources are checked that they are inside the given container. No other resources or
   * resources from other project will be taken into account. All direct members of the container
   * will be used to determine the relevant data models. Other resources will not be checked if
   * they are inside any sub container.
   * 
   * @param container
   * @return the data models of the resources that are special in the given container
   */
  ReadResult<T> getDataModels(IContainer container);

  /**
   * @return the stream of the data models of this project
   */
  Stream<T> getDataModels();

  /**
   * The data model in the common case that only one data model exists within the data model scope.
   *
   * @return the first data model or null if no data model exists
   */
  default T getSingleDataModel()
  {
    return getDataModels().findFirst().orElse(null);
  }

  /**
   * @return the stream of all data models of this project and of all projects it requires
   */
  default Stream<T> getAllDataModels()
  {
    return getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels().stream();
  }
  
  /**
   * All resources are checked that they are inside this given project. No other resources or
   * resources from other projects will be taken into account. 
   * 
   * @return the loaded data models
   */
  Set<T> getLoadedDataModels();

  /**
   * Looks up a model by its Eclipse workspace resource.
   */
  T getDataModelFor(IResource resource);

  /**
   * Looks up a model by its Eclipse workspace resource; the monitor is not used.
   */
  default T getDataModelFor(IResource resource, IProgressMonitor monitor)
  {
    return getDataModelFor(resource);
  }

  /**
   * Looks up a model by its Resource, for callers outside the workspace view.
   */
  T getDataModelFor(Resource resource);

  /**
   * Edit version of the data model.
   * 
   * @param storage
   * @return the edit version of the given storage or the existing edit version if already one exists
   */
  IEditResourceDataModel<T> getEditDataModelFor(IDataModelStorage storage);

  /**
   * Add a new data model to the current project.
   * 
   * @param container
   * @param name of the resource to create
   * @param args optional creation properties
   * @return the new resource data model
   */
  T createNewDataModelFor(IContainer container, String name, Object... args);

  /**
   * Add a new data model to the given folder of the project's file system.
   */
  T createNewDataModelFor(FolderResource folder, String name, Object... additionalCreationParameters);

  /**
   * Returns <code>true</code> if the given resource is handled as data model in this domain.
   * 
   * @param resource
   * @return <code>true</code> if the resource belongs to the data model
   */
  boolean isDataModelResource(IResource resource);

  /**
   * Returns <code>true</code> if the given resource has resources that are handled as data model in this
   * domain. The resource must only be a container.
   * 
   * @param container
   * @return <code>true</code> if the resource is a folder (can have members) with data model elements
   */
  boolean hasDataModelResources(IResource container);

  void clearCache();

  boolean areModelsLoaded();

  /**
   * True if and only if all resources are already processed.
   * 
   * @return <code>true</code> if all models are completely loaded and <code>false</code> otherwise
   */
  boolean areAllModelsLoaded();

  /**
   * Callback for a removed model. It does nothing unless an implementation overrides it.
   */
  default void removed(T modelData)
  {
    // override
  }
  
  /**
   * Eclipse project of this manager. project() is the replacement view.
   */
  IProject getProject();
  
  @Deprecated(since = "13.2.0", forRemoval = true)
  IProcessModelVersion getProcessModelVersion();

  /**
   * The default delegates to the deprecated getProcessModelVersion. An implementation must keep
   * that method working or override this one.
   */
  default Project project()
  {
    return getProcessModelVersion().project();
  }
  
  /**
   * if your creator has registered one or more models - then you must implement this method to remove
   * them again! calling me should (recursively) assure, that all data model manager no longer holds an
   * instance of you!
   */
  void stop();
}
