/*
 * Builds the follow-up task created when joined tasks end. The fluent setters fill the fields and
 * createTask then uses them: it gets the task start and builds the task data. Where the definition
 * names an intermediate event, it finds or creates that event and, unless the event was already
 * processed, lets the task wait for it. It then persists the task and adds responsibles, expiry
 * responsibles, custom fields and texts, links the event, calls the creation listener and writes
 * the workflow events.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IntermediateEventDefinition;
import ch.veltavan.ivy.workflow.IntermediateEventState;
import ch.veltavan.ivy.workflow.IntermediateEventTimeoutAction;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.FollowUpTaskDataBuilder;
import ch.veltavan.ivy.workflow.internal.IntermediateEvent;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.element.IntermediateEventElement;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.internal.task.TaskStateSetter;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleResolver;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

public class EndJoiningTaskCreator
{

    /**
     * createTask dereferences caze, taskElement and taskDefinition directly, so they must be set
     * before it is called.
     */
    private IPersistentTransaction tx;
    private Case caze;
    private TaskElement taskElement;
    private TaskSwitchEvent taskSwitchEvent;
    private TaskDefinition taskDefinition;
    private ResponsibleResolver.Selfs selfs;

    public static EndJoiningTaskCreator create()
    {
        return new EndJoiningTaskCreator();
    }

    public EndJoiningTaskCreator tx(IPersistentTransaction tx)
    {
        this.tx = tx;
        return this;
    }

    public EndJoiningTaskCreator caze(Case caze)
    {
        this.caze = caze;
        return this;
    }

    public EndJoiningTaskCreator taskElement(TaskElement taskElement)
    {
        this.taskElement = taskElement;
        return this;
    }

    public EndJoiningTaskCreator taskSwitchEvent(TaskSwitchEvent taskSwitchEvent)
    {
        this.taskSwitchEvent = taskSwitchEvent;
        return this;
    }

    public EndJoiningTaskCreator taskDefinition(TaskDefinition taskDefinition)
    {
        this.taskDefinition = taskDefinition;
        return this;
    }

    public EndJoiningTaskCreator selfs(ResponsibleResolver.Selfs selfs)
    {
        this.selfs = selfs;
        return this;
    }

    public Task createTask()
    {
        TaskStart taskStart = taskElement.getOrCreateTaskStart(tx, taskDefinition.getStartRequestPath());
        // Fails early when the case's process model has no intermediate event element for this
        // process element, before any data is built.
        if (taskDefinition.getIntermediateEventDefinition() != null)
        {
            IntermediateEventElement element = caze.getProcessModelVersion()
                .findIntermediateEventElement(taskElement.getProcessElementId());
            if (element == null)
            {
                throw new PersistencyException(
                    "Cannot start an task on an intermediate event element that has a wrong request path");
            }
        }
        TaskData data = new FollowUpTaskDataBuilder(caze, taskStart, taskSwitchEvent, taskDefinition).toTaskData();

        IntermediateEvent intermediateEvent = null;
        if (taskDefinition.getIntermediateEventDefinition() != null)
        {
            intermediateEvent = createIntermediateEvent(tx, data.getTaskStartId(),
                taskDefinition.getIntermediateEventDefinition());
            // A PROCESSED event was received before this task existed, so the task is not put into
            // the waiting state.
            if (intermediateEvent.getState(tx) != IntermediateEventState.PROCESSED)
            {
                data = TaskStateSetter.set(data, TaskState.WAITING_FOR_INTERMEDIATE_EVENT);
            }
        }
        // The task is persisted first, because the responsibles, fields, texts and the event link
        // below are all attached to it.
        Task task = caze.getPersistentClientTasks().createChild(tx, data);
        // Each responsible name is resolved and added to both the current and the original
        // responsible lists, without writing an event per entry.
        taskDefinition.getResponsibles().stream().map(this::findOrCreateResponsible)
            .forEach(responsible -> {
                task.responsibles().add(tx, responsible, ResponsiblesImpl.WriteEvent.NO);
                task.original().responsibles().add(tx, responsible, ResponsiblesImpl.WriteEvent.NO);
            });
        if (taskDefinition.applyExpiryConfiguration())
        {
            taskDefinition.getExpiryResponsibles().stream().map(this::findOrCreateResponsible)
                .forEach(responsible -> task.expiry().responsibles()
                    .add(tx, responsible, ResponsiblesImpl.WriteEvent.NO));
        }
        task.customFields().createAll(tx, taskDefinition.getCustomFields());
        task.namesAndDescriptions().createAll(tx, taskDefinition.getName(), taskDefinition.getDescription());
        if (intermediateEvent != null)
        {
            intermediateEvent.setTask(tx, task);
        }
        if (taskDefinition.isOfflineTask())
        {
            task.setOfflineTask(true);
        }
        // The listener receives the task only after all its parts and the event link are in place.
        taskDefinition.getCreationListener().accept(task);
        caze.workflowEvents().create(tx, data, WorkflowEventKind.EVENT_CREATE_TASK_BY_JOINED_TASKS);
        // Written when the event had already arrived: the definition has an intermediate event,
        // yet the data did not get the waiting state.
        if (taskDefinition.getIntermediateEventDefinition() != null && data.getState() != TaskState.WAITING_FOR_INTERMEDIATE_EVENT)
        {
            caze.workflowEvents().create(tx, data, WorkflowEventKind.EVENT_INTERMEDIATE_EVENT_ALREADY_RECEIVED);
        }
        return task;
    }

    /**
     * Resolves a responsible name in the case's security context, with the case creator and the
     * given selfs as references, creating it if needed.
     */
    private String findOrCreateResponsible(String responsibleName)
    {
        return ResponsibleResolver.create()
            .securityContext(caze.getSecurityContext())
            .responsibleName(responsibleName)
            .creatorUser(caze.getCreatorUser())
            .selfs(selfs)
            .findOrCreate(tx);
    }

    /**
     * Matches an event by task start id and event identifier. None found: a new WAITING event is
     * created. Found without a task: it arrived before the task and is set to PROCESSED. Found
     * with a task: the identifier is not unique and an IllegalStateException is thrown. Either
     * surviving path then takes its timeout from the definition.
     */
    private IntermediateEvent createIntermediateEvent(IPersistentTransaction tx, long taskStartId,
            IntermediateEventDefinition intermediateEventDefinition)
    {
        PersistentClientObjectChildren<IntermediateEventData, IIntermediateEvent, IntermediateEvent> events =
                caze.getManager().getIntermediateEvents();
        IntermediateEvent event = events.find(tx)
                .withFilter(DbIntermediateEventData.COLUMN_TASK_START_ID, taskStartId)
                .withFilter(DbIntermediateEventData.COLUMN_EVENT_ID, intermediateEventDefinition.getEventIdentifier())
                .any();
        if (event == null)
        {
            // A new event starts WAITING with timeout action NOTHING; its real timeout is set
            // below.
            IntermediateEventData data = new IntermediateEventData(
                    null, taskStartId, caze.getSecuritySystemId(), caze.getApplication().getId(),
                    null,
                    intermediateEventDefinition.getEventIdentifier(),
                    IntermediateEventState.WAITING.intValue(), null, null, null, IntermediateEventTimeoutAction.NOTHING.intValue(), null);

            event = events.createChild(tx, data);
        }
        else
        {
            if (event.getTask() != null)
            {
                throw new IllegalStateException("An intermediate event for task #" + event.getTask().getId()
                        + " with the identical event identifier '" + intermediateEventDefinition.getEventIdentifier()
                        + "' already exists. The event identifier of an intermediate event element must always be unique!");
            }
            event.setState(tx, IntermediateEventState.PROCESSED);
        }
        event.setTimeout(tx, intermediateEventDefinition);

        return event;
    }

}
