/*
 * A workflow-side view of an intermediate event element that belongs to one task start. Name,
 * description, bean class name and configuration are copied from the given definition when the
 * object is built. The events themselves are found through a persistent children collection keyed
 * by the task start's id, and element and version details are taken from the task start's task
 * element.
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

public class IntermediateEventElement implements IIntermediateEventElement
{

  private final WorkflowManager manager;
  private final PersistentClientObjectChildren<IntermediateEventData, IIntermediateEvent, IntermediateEvent> intermediateEvents;
  private final String eventBeanClassName;
  private final String name;
  private final String description;
  /**
   * Not final, because setConfiguration replaces the map as a whole.
   */
  private Map<String, String> config;
  private final ITaskStart taskStart;

  public IntermediateEventElement(WorkflowManager workflowManager, ITaskStart taskStart,
          NewIntermediateEventElement ievent)
  {
    this.manager = workflowManager;
    this.taskStart = taskStart;
    this.name = ievent.name();
    this.description = ievent.description();
    this.eventBeanClassName = ievent.clazz();
    this.config = ievent.configs();
    // The children collection is bound to the task start id, and
    // IntermediateEvent.factory(manager) turns the stored data into event objects.
    this.intermediateEvents = new PersistentClientObjectChildren<>(
            IntermediateEvent.factory(manager),
            manager.getPersistencyService().getClassPersistencyService(IntermediateEventData.class),
            taskStart.getId()
    );
  }

  @Override
  public List<IIntermediateEvent> getIntermediateEvents()
  {
    // The query also filters by task start id, so only events of this element's task start come
    // back.
    var query = PersistentQuery.newBuilder()
            .equal(DbIntermediateEventData.COLUMN_TASK_START_ID, taskStart.getId()).toQuery();
    return this.intermediateEvents.find().withQuery(query).execute().
            getResultList();
  }

  @Override
  public String getDescription()
  {
    return this.description;
  }

  @Override
  public String getIntermediateEventBeanClassName()
  {
    return this.eventBeanClassName;
  }

  @Override
  public Map<String, String> getConfiguration()
  {
    return this.config;
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public String getProcessElementId()
  {
    // Reads the element id inside Sudo.get, which wraps the lookup on the task element.
    return Sudo.get(() -> getTaskStart().getTaskElement().getProcessElementId());
  }
  
  public PID pid()
  {
    // Parses the raw id string returned by getProcessElementId into a PID on every call.
    return PID.of(getProcessElementId());
  }

  @Override
  public IWorkflowProcessModelVersion getProcessModelVersion()
  {
    return this.getTaskStart().getTaskElement().getProcessModelVersion();
  }

  @Override
  public ITaskStart getTaskStart()
  {
    return this.taskStart;
  }

  protected TaskStart getTaskStart(IPersistentTransaction tx)
  {
    // Looks the task start up again by id within the given transaction, through the workflow
    // manager, instead of returning the held taskStart.
    return manager.findTaskStart(tx, taskStart.getId());
  }

  @Override
  public void setConfiguration(Map<String, String> config)
  {
    // Stores the given map reference as is, and getConfiguration returns that same reference.
    this.config = config;
  }  
}
