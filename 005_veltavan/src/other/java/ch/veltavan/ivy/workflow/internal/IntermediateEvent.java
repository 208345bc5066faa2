/*
 * Tracks one task's wait for an intermediate event as a persistent record, including when and how
 * the event arrived, its timeout settings and its state. fireIntermediateEvent records the event
 * and its serialized result object, then continues the waiting task or ignores the event,
 * depending on the current state. setTimeout, setTimeoutTimestamp and timeout apply the timeout
 * rules, and cancel stops a wait that is still open. Each write first locks the owning task and
 * then this record through getAndLockData, all inside the caller's transaction. The result object
 * is kept in a separate long binary field that getResultObject reads back.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.io.BufferByteArrayOutputStream;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.scripting.serialization.IvyScriptDeserializer;
import ch.veltavan.ivy.scripting.serialization.IvyScriptSerializer;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.IntermediateEventDefinition;
import ch.veltavan.ivy.workflow.IntermediateEventState;
import ch.veltavan.ivy.workflow.IntermediateEventTimeoutAction;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventDataData;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.log.Logger;
import ch.veltavan.util.file.IvyDataInputStream;
import ch.veltavan.util.file.IvyDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Represents a 'Waiting for intermediate event' state of a task.
 */
public class IntermediateEvent extends PersistentClientObjectWithLongKey<IntermediateEventData> implements IIntermediateEvent
{
  private static final Logger LOGGER = Logger.getPackageLogger(IntermediateEvent.class);

  private final WorkflowManager manager;

  public static IPersistentClientObjectProvider<IntermediateEventData, IntermediateEvent> factory(WorkflowManager workflowManager)
  {
    // Every handle the persistence layer loads is wrapped in a new instance bound to the given
    // manager.
    return handle -> new IntermediateEvent(workflowManager, handle);
  }

  private IntermediateEvent(WorkflowManager workflowManager,
                            IPersistentObjectHandle<IntermediateEventData> dataHandle)
  {
    super(workflowManager.getPersistencyService(), IntermediateEventData.class, dataHandle);
    this.manager = workflowManager;
  }

  @Override
  public String getAdditionalInformation()
  {
    return getData().getAdditionalInformation();
  }

  @Override
  public String getEventIdentifier()
  {
    return getData().getEventId();
  }

  @Override
  public Date getEventTimestamp()
  {
    return getData().getEventTimestamp();
  }

  @Override
  public IIntermediateEventElement getIntermediateEventElement()
  {
    ITaskElement taskElement = getTaskStart().getTaskElement();
    // The intermediate event element is looked up in the task start's process model version by the
    // task element's process element id.
    return ((WorkflowProcessModelVersion)taskElement.getProcessModelVersion()).findIntermediateEventElement(taskElement.getProcessElementId());
  }

  @Override
  public Object getResultObject()
  {
    // The read runs inside a transaction because the result lives in a separate long binary field
    // rather than in the event data row.
    return tx().executeAndGet(tx -> {
      try (InputStream is = manager.getIntermediateEventDataPersistencyService().readLongBinaryField(tx, getId(),
              "ResultObjectData"))
      {
        // A null stream means no result object was ever stored, and the method then returns null.
        if (is != null)
        {
          try (IvyDataInputStream idis = new IvyDataInputStream(is))
          {
            IvyScriptDeserializer deserializer = new IvyScriptDeserializer(idis,
                    manager.getClassLoader(getProcessModelVersion()));
            // The stream starts with a version number that setResultObject writes, and only
            // version 1 is accepted.
            long version = idis.readLong();
            if (version != 1)
            {
              throw new IOException("Illegal intermediate event data stream version");
            }
            return deserializer.readObject();
          }
        }
      }
      catch (IOException ex)
      {
        throw new PersistencyException("Could not deserialize process data", ex);
      }
      return null;
    });
  }

  protected Project getProcessModelVersion()
  {
    return getTaskStart().getTaskElement().getProcessModelVersion().project();
  }

  @Override
  public IntermediateEventState getState()
  {
    return IntermediateEventState.valueOf(getData().getState());
  }

  @Override
  public ITask getTask()
  {
    // A null task id means no task has been linked yet through setTask.
    Long taskId = getData().getTaskId();
    if (taskId == null)
    {
      return null;
    }
    return manager.findTask(taskId);
  }

  @Override
  public IntermediateEventTimeoutAction getTimeoutAction()
  {
    return IntermediateEventTimeoutAction.valueOf(getData().getTimeoutAction());
  }

  @Override
  public String getTimeoutTaskStartElementId()
  {
    return getData().getTimeoutTaskStartElementId();
  }

  @Override
  public Date getTimeoutTimestamp()
  {
    return getData().getTimeoutTimestamp();
  }

  /**
   * Writes the layout that getResultObject expects: a long version of 1 followed by the
   * IvyScript-serialized object.
   */
  void setResultObject(IPersistentTransaction tx, Object resultObject)
  {
    // The buffer starts at 64 KiB, and only its first size() bytes are passed on, so the unused
    // tail is never stored.
    try (BufferByteArrayOutputStream baos = new BufferByteArrayOutputStream(64 * 1024))
    {
      try (IvyDataOutputStream idos = new IvyDataOutputStream(baos))
      {
        IvyScriptSerializer serializer = new IvyScriptSerializer(idos);
        idos.writeLong(1); // version
        serializer.writeObject(resultObject);
        idos.flush();
        baos.flush();
        try (ByteArrayInputStream input = new ByteArrayInputStream(baos.getInternalBuffer(), 0, baos.size()))
        {
          // A child data row keyed by this event's id is created first, and the binary field is
          // then written to it.
          manager.getIntermediateEventDataPersistencyService().create(tx, new IntermediateEventDataData(
                  getId()));
          manager.getIntermediateEventDataPersistencyService().writeLongBinaryField(tx, getId(),
                  "ResultObjectData", input, input.available());
        }
        catch (IOException ex)
        {
          throw new PersistencyException(ex);
        }
      }
    }
    catch (IOException ex)
    {
      throw new PersistencyException("Could not serialize intermediate event result object", ex);
    }
  }

  void fireIntermediateEvent(IPersistentTransaction tx, Object resultObject, String additionalInformation)
  {
    // Locks the task before this record (see the getAndLockData override), so no other change can
    // come in between.
    IntermediateEventData data = getAndLockData(tx);

    // An event id may be received only once, so a repeat arrival fails and the whole transaction
    // is aborted.
    if (hasAlreadyFired(data))
    {
      throw new IllegalStateException("Intermediate event with identifier '" + data.getEventId()
              + "' was already received at '"
              + data.getEventTimestamp()
              + "'. Intermediate events must use system wide unique event identifier values."
              + " A certain event identifier value can only be received once."
              + " Current state of the intermediate event is "
              + IntermediateEventState.valueOf(data.getState()));
    }

    data = data.setEventTimestamp(new Date());
    data = data.setAdditionalInformation(additionalInformation);
    // The result object is stored even when the event is ignored below because the wait was timed
    // out or canceled.
    setResultObject(tx, resultObject);

    // A timed-out event still continues the process only when the timeout action was NOTHING,
    // meaning the task was kept waiting. With any other action, the state stays TIMEOUTED.
    if (IntermediateEventState.TIMEOUTED.intValue() == data.getState())
    {
      if (data.getTimeoutAction() == IntermediateEventTimeoutAction.NOTHING.intValue())
      {
        data = data.setState(IntermediateEventState.TIMEOUTED_AND_PROCESSED.intValue());
        triggerTask(tx, data);
      }
      else
      {
        LOGGER.warn("Ignore received intermediate event with identifier '" + data.getEventId()
                + "'. The event will not trigger the process to continue because the intermediate event is in state "
                + IntermediateEventState.TIMEOUTED
                + ". This happens if the associated task was destroyed by the timeout.");
      }
    }
    else if (IntermediateEventState.CANCELED.intValue() == data.getState())
    {
      LOGGER.warn("Ignore received intermediate event with identifier '"
              + data.getEventId()
              + "'. The event will not trigger the process to continue because the intermediate event is in state "
              + IntermediateEventState.CANCELED
              + ". This happens if the associated task or case was destroyed by a user.");
    }
    else
    {
      data = data.setState(IntermediateEventState.PROCESSED.intValue());
      triggerTask(tx, data);
    }
    // All branches that do not throw write the changed timestamp, information and, where it was
    // set, the new state.
    writeData(tx, data);
  }

  /**
   * PENDING is counted as already fired, just like PROCESSED and TIMEOUTED_AND_PROCESSED.
   */
  private boolean hasAlreadyFired(IntermediateEventData data) {
    if (IntermediateEventState.PENDING.intValue() == data.getState())
    {
      return true;
    }
    if (IntermediateEventState.PROCESSED.intValue() == data.getState())
    {
      return true;
    }
    if (IntermediateEventState.TIMEOUTED_AND_PROCESSED.intValue() == data.getState())
    {
      return true;
    }
    return false;
  }

  private void triggerTask(IPersistentTransaction tx, IntermediateEventData data)
  {
    Task task = (Task) manager.getTasks().find(tx).byId(data.getTaskId());
    // Passing false tells the task that its wait ended because the event arrived, while timeout
    // passes true for CONTINUE_WITHOUT_EVENT.
    task.endWaitingForIntermediateEvent(tx, false);
  }

  public void setTimeout(IPersistentTransaction tx,
          IntermediateEventDefinition intermediateEventDefinition)
  {
    // A period of zero or less leaves the event with no timeout at all.
    if (intermediateEventDefinition.getTimeoutPeriod() > 0)
    {
      lockAndExecuteDataManipulator(tx, (transaction, data) ->
      {
        // The timestamp is the current time plus the period in milliseconds, so a period of 60000
        // gives a timestamp one minute from now.
        data = data.setTimeoutTimestamp(
                new Date(new Date().getTime() + intermediateEventDefinition.getTimeoutPeriod()));
        // The timeout task start element is stored only when it is not blank, while the timeout
        // action is always stored.
        if (intermediateEventDefinition.getTimeoutStartTaskElementPid() != null
                && intermediateEventDefinition.getTimeoutStartTaskElementPid().trim().length() > 0)
        {
          data = data.setTimeoutTaskStartElementId(
                  intermediateEventDefinition.getTimeoutStartTaskElementPid());
        }
        return data
                .setTimeoutAction(intermediateEventDefinition.getTimeoutAction().intValue());
      });
    }
  }

  void timeout()
  {
    // Runs the two-argument timeout as the data manipulator, with no transaction passed in by the
    // caller.
    lockAndExecuteDataManipulator(this::timeout);
  }

  /**
   * FOR INTERNAL USAGE ONLY!
   */
  public void setTask(IPersistentTransaction tx, Task task)
  {
    lockAndExecuteDataManipulator(tx, (transaction, data) ->
    {
      return data.setTaskId(task.getId());
    });
  }

  public void setState(IPersistentTransaction tx, IntermediateEventState state)
  {
    lockAndExecuteDataManipulator(tx, (transaction, data) ->
    {
      return data.setState(state.intValue());
    });
  }

  /**
   * Reads the state through the caller's transaction, unlike getState() without arguments.
   */
  public IntermediateEventState getState(IPersistentTransaction tx)
  {
    return IntermediateEventState.valueOf(getData(tx).getState());
  }

  @Override
  public ITaskStart getTaskStart()
  {
    // The parent key of the event data is the id of its task start.
    return manager.findTaskStart(((Long) getData().getParentKey()).longValue());
  }

  @Override
  public void setTimeoutTimestamp(Date timeoutTimestamp)
  {
    lockAndExecuteDataManipulator((tx, data) ->
    {
      // The null check runs inside the manipulator, so a null value fails after the lock has
      // already been taken.
      API.checkParameterNotNull(timeoutTimestamp, "timeoutTimestamp");
      if (data.getState() != IntermediateEventState.WAITING.intValue())
      {
        throw new IllegalStateException(
                "Not allowed to set the timeout timestamp if the state of the intermediate event is not WAITING");
      }
      data = data.setTimeoutTimestamp(timeoutTimestamp);
      // A timestamp in the past triggers the timeout at once in the same manipulator, and its
      // changed data is what gets stored.
      if (timeoutTimestamp.before(new Date()))
      {
        return timeout(tx, data);
      }
      return data;
    });
  }

  /**
   * Marks this intermediate event as timed out, starts the timeout task if one is configured
   * and applies the timeout action to the waiting task.
   */
  protected IntermediateEventData timeout(IPersistentTransaction tx, IntermediateEventData data)
  {
    boolean timeoutTaskStarted = false;
    // The state is set to TIMEOUTED before the task is touched, so an event that arrives later is
    // handled by the TIMEOUTED branch of fireIntermediateEvent.
    data = data.setState(IntermediateEventState.TIMEOUTED.intValue());
    Task task = (Task) manager.getTasks().find(tx).byId(data.getTaskId());
    if (data.getTimeoutTaskStartElementId() != null
            && data.getTimeoutTaskStartElementId().trim().length() > 0)
    {
      // A non-blank timeout task start element id starts that timeout task in the task's case
      // before the timeout action is applied.
      task.getCase().startIntermediateEventTimeoutTask(tx, task, this, data.getTimeoutTaskStartElementId());
      timeoutTaskStarted = true;
    }
    if (IntermediateEventTimeoutAction.DESTROY_TASK.intValue() == data.getTimeoutAction())
    {
      // The task is told whether a timeout task was started.
      task.destroyByIntermediateEventTimeout(tx, timeoutTaskStarted);
    }
    else if (IntermediateEventTimeoutAction.CONTINUE_WITHOUT_EVENT.intValue() == data.getTimeoutAction())
    {
      task.endWaitingForIntermediateEvent(tx, true);
    }
    else if (IntermediateEventTimeoutAction.NOTHING.intValue() == data.getTimeoutAction())
    {
      task.timeoutIntermediateEventWithNoAction(tx);
    }
    return data;
  }

  @Override
  public IntermediateEventData getAndLockData(IPersistentTransaction tx)
  {
    // Locks the owning task's data before this event's data, so task and event are locked in the
    // same order each time.
    Task task = (Task) getTask();
    if (task != null)
    {
      task.getAndLockData(tx);
    }
    return super.getAndLockData(tx);
  }

  void cancel(IPersistentTransaction tx)
  {
    IntermediateEventData data = getAndLockData(tx);
    // Only a wait that is still open can be canceled. In any other state, the data is locked but
    // nothing is written.
    if (data.getState() == IntermediateEventState.WAITING.intValue())
    {
      data = data.setState(IntermediateEventState.CANCELED.intValue());
      writeData(tx, data);
    }
  }
}
