/*
 * Models an intermediate event element tied to one task start. Name, description, event bean class
 * name and configuration are copied from the new element when it is constructed. The persisted
 * intermediate events are found by querying on the task start's id. The process element id and the
 * process model version are both reached through the task start's task element, the former inside
 * Sudo.get. The configuration is the only field that can be replaced after construction.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.IntermediateEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.pmv.NewIntermediateEventElement;

import java.util.List;
import java.util.Map;

public class IntermediateEventElement implements IIntermediateEventElement {

  private final WorkflowManager manager;
  private final PersistentClientObjectChildren<IntermediateEventData, IIntermediateEvent, IntermediateEvent> intermediateEvents;
  private final String eventBeanClassName;
  private final String name;
  private final String description;
  /**
   * Not final: setConfiguration swaps in the caller's map reference without copying it.
   */
  private Map<String, String> config;
  private final ITaskStart taskStart;

  @SuppressWarnings({"unchecked","rawtypes"})
  public IntermediateEventElement(WorkflowManager workflowManager, ITaskStart taskStart, NewIntermediateEventElement newElement) {
    this.manager = workflowManager;
    this.taskStart = taskStart;
    name = newElement.name();
    description = newElement.description();
    eventBeanClassName = newElement.clazz();
    config = newElement.configs();
    // A child collection of intermediate events keyed by the task start id and backed by the
    // persistency service for IntermediateEventData. It is built with raw types, hence the
    // suppressed warnings.
    intermediateEvents = new PersistentClientObjectChildren(IntermediateEvent.factory(manager),
            manager.getPersistencyService().getClassPersistencyService(IntermediateEventData.class), taskStart.getId());
  }

  @Override
  public List<IIntermediateEvent> getIntermediateEvents() {
    // Matches only rows whose task start id column equals this element's task start id.
    PersistentQuery query = PersistentQuery.newBuilder()
            .equal(DbIntermediateEventData.COLUMN_TASK_START_ID, taskStart.getId())
            .toQuery();

    // Runs a fresh query on every call; results are not cached in this object.
    return intermediateEvents.find()
            .withQuery(query)
            .execute()
            .getResultList();
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getIntermediateEventBeanClassName() {
    return eventBeanClassName;
  }

  @Override
  public Map<String, String> getConfiguration() {
    return config;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getProcessElementId() {
    // The lookup runs inside Sudo.get, whereas getProcessModelVersion walks the same chain
    // directly.
    return Sudo.get(() -> getTaskStart().getTaskElement().getProcessElementId());
  }

  public PID pid() {
    // Builds a new PID from the raw id on each call, through the same Sudo lookup.
    return PID.of(getProcessElementId());
  }

  @Override
  public IWorkflowProcessModelVersion getProcessModelVersion() {
    return getTaskStart().getTaskElement().getProcessModelVersion();
  }

  @Override
  public ITaskStart getTaskStart() {
    return taskStart;
  }

  protected TaskStart getTaskStart(IPersistentTransaction tx) {
    // Reloads the task start by id within the given transaction instead of returning the cached
    // ITaskStart field.
    return manager.findTaskStart(tx, taskStart.getId());
  }

  @Override
  public void setConfiguration(Map<String, String> config) {
    this.config = config;
  }
}
