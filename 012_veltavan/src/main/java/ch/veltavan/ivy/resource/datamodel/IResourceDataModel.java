package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.Resource;

import org.eclipse.core.resources.IResource;

/**
 * A data model rooted at one resource. Its content is reached through getStorage.
 */
public interface IResourceDataModel
{
  /**
   * @return the root marker path of the resource data model
   */
  IResource getResource();
  
  /**
   * Same as {@link #getResource()}
   * 
   * @return the root resource path of the resource data model
   */
  Resource resource();
  
  /**
   * The access to the resource data model. This is a view to the used resources.
   * 
   * @return storage to access resources
   */
  IDataModelStorage getStorage();
  
  /**
   * Marks this model as changed.
   */
  void refresh();
  
  /**
   * Takes the caller's context into account, unlike isImmutable, which takes no argument.
   */
  boolean canModify(Object context);

  /**
   * Returns the read only state  
   * @return <code>true</code> if the current data model is read only
   */
  boolean isImmutable();
  
  /** Synchronized with file system state.
   * 
   * @return true if file system state is equal to data model state
   */
  boolean isSynchron();

  /**
   * @return the project this resource data model belongs to
   */
  Project project();
}
