package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.stream.Stream;

/**
 * Data model for a set of Resources of IResourceDataModel within a project.
 * This is typically implemented by clients providing a specific IResourceDataModel which may represent several Resources.
 * If so the AbstractProjectResourceDataModel base class can be used to provide the loading/parsing of a specific Resource.
 * 
 * @see AbstractProjectResourceDataModel
 */
public interface IProjectResourceDataModel<T extends IResourceDataModel> {

  /**
   * @return the project for which this model is held
   */
  public ProjectModel project();

  /**
   * Initializes this model. Does nothing by default.
   */
  public default void initialize() {
    
  }

  /**
   * @return the stream of all IResourceDataModel from the given project
   */
  public Stream<T> getDataModels();
  
  /**
   * A utility method for getting a single data model in the common use case
   * that only one data model exists within the data model scope.
   * @return the first data model or null if no data model exists
   */
  public default T getSingleDataModel() {
    // With several models, the result is whichever one getDataModels yields first. An empty stream
    // gives null. In AbstractProjectResourceDataModel, getDataModels reads every model resource
    // before it returns the stream, so this still loads them all.
    return getDataModels().findFirst().orElse(null);
  }

  /**
   * @return the stream of all metadata entities including those from all dependent projects (for Java elements etc...)
   */
  public Stream<T> getAllDataModels();

  /**
   * Gets the resource data models provides by this provider for the given project, 
   * but does not trigger loading additional models.
   * 
   * @return stream of the currently loaded resource data models in this project
   */
  public Stream<T> getLoadedDataModels();
  
  /**
   * Gets the resource data model for a specific resource.
   * 
   * @param resource The resource to find the model for
   * @return the resource data model; maybe null if no model exists for the given resource
   */
  public T getDataModelFor(Resource resource);

  /**
   * Creates a new data model for a specific folder and name.
   *
   * @param folder
   * @param name
   * @return the new data model object
   */
  public T createNewDataModelFor(FolderResource folder, String name, Object... additionalCreationParameters);

  /**
   * Clears the cache and may be used by framework only.
   */
  public void clearCache();
  
  /**
   * @return true if the data models have been loaded 
   */
  public boolean areModelsLoaded();

  /**
   * Gets notified that a data model has been removed. Gives the data model provider a chance
   * to perform some cleanup.
   * 
   * @param model The data model that has been removed.
   */
  public default void removed(T model) {
    // does nothing by default
  }
}
