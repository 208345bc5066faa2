package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.Resource;

/**
 * Extract of datamodel of a IResource.
 * 
 */
public interface IResourceDataModel {

  /** 
   * @return the project to which this model belongs
   */
  public ProjectModel project();

  /**
   * @return the resource denoted model. Can be null, if not a project relative resource.
   */
  public Resource resource();

  /**
   * @return the storage of this model
   */
  public IDataModelStorage getStorage();
  
  /**
   * Updates/refreshes the data model from the storage.
   */
  public void refresh();

  /**
   * @return true if the data model cannot be modified
   */
  public boolean isImmutable();
}
