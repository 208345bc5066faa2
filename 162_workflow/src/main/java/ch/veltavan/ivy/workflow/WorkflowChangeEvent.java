/*
 * Immutable description of one change to a workflow object: its id, its change kind and its class,
 * all set once in the constructor. The deprecated getters only delegate to the newer accessors, so
 * old and new names return the same values.
 */
package ch.veltavan.ivy.workflow;

/**
 * Describes a change of a workflow object.
 */
public class WorkflowChangeEvent
{
  private final long workflowObjectId;
  private final WorkflowChangeEventKind kind;
  private final Class<?> workflowObjectClass;

  /**
   * Kind and class are stored as passed, with no null check here.
   */
  public WorkflowChangeEvent(long id, WorkflowChangeEventKind kind, Class<?> workflowObjectClass)
  {
    workflowObjectId = id;
    this.kind = kind;
    this.workflowObjectClass = workflowObjectClass;
  }

  public WorkflowChangeEventKind kind()
  {
    return kind;
  }

  public long workflowObjectId()
  {
    return workflowObjectId;
  }

  public Class<?> workflowObjectClass()
  {
    return workflowObjectClass;
  }

  /**
   * Joins the kind's enum name, the id and the fully qualified class name, separated by single
   * spaces.
   */
  @Override
  public String toString()
  {
    // Example: "CHANGED 42 ch.veltavan.ivy.workflow.ITask".
    return kind.name()+" "+workflowObjectId+" "+workflowObjectClass.getName();
  }

  @Deprecated(since="9.2", forRemoval=true)
  public WorkflowChangeEventKind getEventKind()
  {
    return kind();
  }

  @Deprecated(since="9.2", forRemoval=true)
  public long getId()
  {
    return workflowObjectId();
  }

  @Deprecated(since="9.2", forRemoval=true)
  public Class<?> getWorkflowObjectKind()
  {
    return workflowObjectClass();
  }
}
