package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.List;
import java.util.stream.Stream;

/**
 * The DataModelProvider provides access to all types of IResourceDataModels, readable by their resources
 *
 */
public interface IResourceDataModelProvider<T extends IProjectResourceDataModel<D>, D extends IResourceDataModel> {

  /**
   * @param project the project
   * @return all data models for the given project.
   */
  public T getProjectDataModelFor(ProjectModel project);

  /**
   * Reads the data model for a certain resource and its included project.
   * @param project the project
   * @param resource the resource for which the data model is returned
   * @return the resource data model or <code>null</code> if none could be found.
   */
  public D getDataModelFor(ProjectModel project, Resource resource);
  
  /**
   * This implementation delivers all Resource-Data-Models of all Projects within the workspace including meta data models from 
   * dependent projects. All needed data models were loaded on demand otherwise.
   *
   * @param project the project
   * @return the stream of all resource data models for the project and all related resource data models. 
   */
  public Stream<T> getProjectAndAllRelatedProjectDataModelsFor(ProjectModel project);

  /**
   * Adds a data model change listener.
   * 
   * @param listener
   */
  public void addResourceDataModelListener(IResourceDataModelListener listener);

  /**
   * Removes a data model change listener.
   * 
   * @param listener
   */
  public void removeResourceDataModelListener(IResourceDataModelListener listener);

  /**
   * utility method to provide a list of all resources implementing this datamodel for a given folder
   */
  public List<Resource> dataModelResource(FolderResource folder);

  /**
   * will be called when the provider should stop all jobs and release any resources.
   */
  public void stop();
  
  /**
   * Will be called to force the provider to stop working with the given project. Usually called when a project is deleted or closed.
   * 
   * @param project the project
   */
  public void stop(ProjectModel project);
}
