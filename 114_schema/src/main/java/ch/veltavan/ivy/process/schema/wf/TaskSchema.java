package ch.veltavan.ivy.process.schema.wf;

import ch.veltavan.ivy.process.schema.hint.MultiLine;
import ch.veltavan.ivy.process.schema.script.Macro;

import java.util.List;

/**
 * Represents a task definition that supports its continuation at various points in the workflow.
 * A task defines how the correspondent agent provides input. It is finished through an additional step.
 */
public class TaskSchema
{
  /**
   * The unique id of the task.
   */
  public String id;
  /**
   * Provides a description for the task.
   */
  @MultiLine
  @Macro
  public String name;
  /**
   * Provides a HTML description to explain what should be done with this task.
   */
  @MultiLine
  @Macro
  public String description;
  /**
   * Specifies the category of the task.
   */
  public String category;
  /**
   * Defines the responsible of the task.
   */
  public ResponsibleSchema responsible;
  /**
   * Overrides the default behavior for the task priority.
   */
  public PrioritySchema priority;
  /**
   * If checked, the task will not appear in web portals and the tasklist but will be included in 'ITask.findAll'.
   * Ensure that the explanation of the task is sufficient enough so that is can be understood by users
   * without the tasklist environment (specify this help text in the 'description' field)
   */
  public boolean skipTasklist;
  /**
   * Defines the duration after which the task is activated.
   */
  public String delay;
  /**
   * Specifies the expiration date after which it is due.
   */
  public ExpirySchema expiry;
  /**
   * The custom fields are displayed in the extended details of the task in the task list.
   */
  public List<CustomFieldSchema> customFields;
  /**
   * Java code snippet to add a few additional lines of code within the generated Java method for the task modeled here.
   */
  @MultiLine
  public String code;
  /**
   * Overrides the default behavior of sending task notifications.
   */
  public NotificationSchema notification;
}
