package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.Resource;

/**
 * Information about a change in a resource data model.
 * Delivered to all {@link IResourceDataModelListener}.
 * 
 */
public interface IResourceDataModelEvent {

  /**
   * Defines the type of resource data model change.
   */
  public enum ResourceDataModelEventKind {
    /**
     * resourceChanged in AbstractProjectResourceDataModel acts only on ADDED, REMOVED and CHANGED.
     * A TRANSIENT_CHANGED event therefore never refreshes or evicts a cached model.
     */
    ADDED, REMOVED, CHANGED, TRANSIENT_CHANGED
  }
  
  /**
   * @return the project to which the resource data model belongs.
   */
  public ProjectModel project();

  /**
   * @return the referenced resource of the data model if any
   */
  public Resource getDataModelResource();
  
  /**
   * @return the kind of the resource data model event
   */
  public ResourceDataModelEventKind getKind();

  /**
   * For an event of kind {@link ResourceDataModelEventKind#TRANSIENT_CHANGED}, returns the source of the transient change. 
   * @return the source of the transient change. null if the event is only about persistent changes
   */
  public Object getTransientChangeSource();
}
