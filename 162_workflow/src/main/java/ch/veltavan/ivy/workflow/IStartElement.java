package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;
import ch.veltavan.ivy.workflow.start.StartParameter;

import java.util.List;

/**
 * A start element represents an orphan workflow task (i.e. a task trigger) defined in a process model. This task can be
 * invoked using a unique web link (come from engine and have one style) or using a portal start page link (the portal
 * as well as the style of this start page is configured via the configurator of this engine).<br>
 * Orphan tasks means that there is no predecessor task for this task and so that its case must be started with this
 * task.
 * 
 * @see ch.veltavan.ivy.scripting.objects.Tasks
 */
@PublicAPI
public interface IStartElement extends IProcessStart, Comparable<IStartElement>
{
  /**
   * Whether this start step will be visible in the portal.
   * 
   * @return true, if the start is visible in the portal.
   */
  @PublicAPI
  boolean isVisible();

  /**
   * Gets whether the start element is persisted on process model versioning.
   * If the start element is persist on process model versioning, the user can assign workflow roles on it at portal.
   * By default it is true. 
   * 
   * @return whether this start element is one to persisted.
   */
  public boolean isPersistOnStart();
  
  /**
   * Gets the signature of the start event
   * 
   * @return the signature if this start element is an event triggered process model element (start event or
   *         interface), or <code>null</code> else.
   */
  public String getTriggerSignature();

  /**
   * Returns the category path of this start element.
   * 
   * @see CategoryPath
   * @see ITaskStart#getCategoryPath()
   * @see ITask#getCategoryPath()
   * @return {@link CategoryPath} of this start element
   */
  public CategoryPath getCategoryPath();

  /**
   * Returns the custom fields of this start element definition. Custom fields are defined within the process model
   * within the 'UI' tab.
   * 
   * @see ch.veltavan.ivy.workflow.custom.field.ICustomFields
   * @return all configured custom fields
   */
  public IStartCustomFields customFields();

  /** 
   * Set of start parameters which can be given on an interface start. 
   * @return Parameters which are defined on the interface dialog step of an interface start element.  
   */
  List<StartParameter> startParameters();
}
