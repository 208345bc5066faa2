/*
 * Turns persistence callbacks for one workflow object class into workflow change events fired
 * through the WorkflowManager. A create, delete or write callback becomes a CREATED, DELETED or
 * CHANGED event that carries the object's key as a long id and the class given at construction.
 * Parent keys and secondary keys are ignored.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.WorkflowChangeEventKind;

import java.util.List;

public class ClassPersistencyServiceListener implements IClassPersistencyServiceListener {

  private final WorkflowManager workflowManager;
  private final Class<?> workflowObjectClass;

  public ClassPersistencyServiceListener(WorkflowManager workflowManager, Class<?> workflowObjectClass) {
    this.workflowManager = workflowManager;
    this.workflowObjectClass = workflowObjectClass;
  }

  @Override
  public void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys) {
    var event = toEvent(key, WorkflowChangeEventKind.CREATED);
    workflowManager.fireWorkflowChangeEvent(event);
  }

  @Override
  public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys) {
    var event = toEvent(key, WorkflowChangeEventKind.DELETED);
    workflowManager.fireWorkflowChangeEvent(event);
  }

  @Override
  public void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys) {
    var event = toEvent(key, WorkflowChangeEventKind.CHANGED);
    workflowManager.fireWorkflowChangeEvent(event);
  }

  private WorkflowChangeEvent toEvent(Object key, WorkflowChangeEventKind kind) {
    var id = toLong(key);
    return new WorkflowChangeEvent(id, kind, workflowObjectClass);
  }

  /**
   * The key must be a Number. A key of another type throws ClassCastException and a null key
   * throws NullPointerException, so in either case no event is fired.
   */
  private static long toLong(Object number) {
    return ((Number) number).longValue();
  }

}
