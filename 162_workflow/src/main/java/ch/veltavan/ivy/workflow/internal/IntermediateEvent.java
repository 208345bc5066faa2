/*
 * Wraps the persisted record of an intermediate event that a task waits for and drives its state
 * changes. fireIntermediateEvent records an arrival and stores the serialized result object in a
 * separate data record. Depending on the state, it then resumes the waiting task or only logs that
 * the event is ignored. setTimeout, setTimeoutTimestamp and timeout handle expiry by marking the
 * event TIMEOUTED, optionally starting a timeout task and applying the configured action to the
 * task. Changes go through the base class's lock-and-manipulate helpers, and getAndLockData locks
 * the linked task's data before the event's own.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.io.BufferByteArrayOutputStream;
import ch.veltavan.ivy.application.IProcessModelVersion;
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

public class IntermediateEvent extends PersistentClientObjectWithLongKey<IntermediateEventData> implements IIntermediateEvent
{
  private static final Logger LOGGER = Logger.getPackageLogger(IntermediateEvent.class);

  /**
   * Returns a provider that the persistence layer calls to wrap each loaded data handle in an
   * IntermediateEvent bound to the given manager.
   */
  public static IPersistentClientObjectProvider<IntermediateEventData, IntermediateEvent> factory(WorkflowManager workflowManager)
  {
    return (IPersistentObjectHandle<IntermediateEventData> dataHandle) -> 
    {
      return new IntermediateEvent(workflowManager, dataHandle);
    };
  }

  private final WorkflowManager manager;

  private IntermediateEvent(WorkflowManager workflowManager, IPersistentObjectHandle<IntermediateEventData> dataHandle)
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
    // The element is looked up through the task start's element: that element's process model
    // version is cast to the workflow implementation and searched by the same process element id.
    ITaskElement eventElement = getTaskStart().getTaskElement();
    return ((WorkflowProcessModelVersion) eventElement.getProcessModelVersion()).findIntermediateEventElement(eventElement.getProcessElementId());
  }

  @Override
  public Object getResultObject()
  {
    // Reads the "ResultObjectData" binary field inside a transaction. A null stream means no
    // result was stored, and null is returned.
    return tx().executeAndGet(tx -> 
    {
      try (InputStream is = this.manager.getIntermediateEventDataPersistencyService().readLongBinaryField(tx, getId(), "ResultObjectData"))
      {
        if (is != null)
        {
          try (IvyDataInputStream idis = new IvyDataInputStream(is))
          {
            // The deserializer gets the class loader that the manager provides for this event's
            // process model version.
            IvyScriptDeserializer deserializer = new IvyScriptDeserializer(idis, this.manager.getClassLoader(getProcessModelVersion()));
            // The stream starts with a long format version written by setResultObject. Only 1 is
            // accepted; any other value raises an IOException, which is rethrown as a
            // PersistencyException.
            long serializationVersion = idis.readLong();
            if (serializationVersion != 1)
            {
              throw new IOException("Illegal intermediate event data stream version");
            }
            return deserializer.readObject();
          }
        }
        return null;
      }
      catch (IOException ex)
      {
        throw new PersistencyException("Could not deserialize process data", ex);
      }
    });
    
  }

  protected IProcessModelVersion getProcessModelVersion()
  {
    return getTaskStart().getTaskElement().getProcessModelVersion();
  }

  @Override
  public IntermediateEventState getState()
  {
    // The state is stored as an int and mapped back to the enum here; getTimeoutAction does the
    // same for the timeout action.
    return IntermediateEventState.valueOf(getData().getState());
  }

  @Override
  public ITask getTask()
  {
    // A null task id means no task has been linked yet, so null is returned without a lookup.
    Long id = getData().getTaskId();
    if (id == null)
    {
      return null;
    }
    return this.manager.findTask(id);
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
   * Serializes into an in-memory buffer with an initial size of 65536 bytes, writing the long
   * version 1 and then the object, which is the layout getResultObject expects. It then creates
   * the companion data record keyed by this event's id and writes the bytes into its binary field.
   */
  void setResultObject(IPersistentTransaction tx, Object resultObject)
  {
    try (final BufferByteArrayOutputStream baos = new BufferByteArrayOutputStream(65536))
    {
      try (final IvyDataOutputStream idos = new IvyDataOutputStream(baos))
      {
        IvyScriptSerializer serializer = new IvyScriptSerializer(idos);     
        idos.writeLong(1l);
        serializer.writeObject(resultObject);
        // Both streams are flushed so that every byte is in the buffer before its internal array
        // is read directly, bounded by size().
        idos.flush();
        baos.flush();
        try (ByteArrayInputStream in = new ByteArrayInputStream(baos.getInternalBuffer(), 0, baos.size()))
        {
          this.manager.getIntermediateEventDataPersistencyService().create(tx, new IntermediateEventDataData(getId()));
          // For a ByteArrayInputStream, available() is the number of unread bytes, here
          // baos.size(), so the declared length matches the serialized data.
          this.manager.getIntermediateEventDataPersistencyService().writeLongBinaryField(tx, getId(), "ResultObjectData", in, in.available());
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

  /**
   * Runs within the caller's transaction. It locks the data, rejects a repeated delivery, stamps
   * the arrival time and additional information, and stores the result. It then resumes the task
   * or only logs, depending on the state. The data is written back on every path that does not
   * throw, so the timestamp and result are kept even for ignored events.
   */
  void fireIntermediateEvent(IPersistentTransaction tx, Object resultObject, String additionalInformation)
  {
    IntermediateEventData data = getAndLockData(tx);
    if (hasAlreadyFired(data))
    {
      throw new IllegalStateException("Intermediate event with identifier '" + data.getEventId() + "' was already received at '" + data.getEventTimestamp() + "'. "
              + "Intermediate events must use system wide unique event identifier values. "
              + "A certain event identifier value can only be received once. "
              + "Current state of the intermediate event is " + IntermediateEventState.valueOf(data.getState()));
    }
    data = data.setEventTimestamp(new Date());
    data = data.setAdditionalInformation(additionalInformation);
    setResultObject(tx, resultObject);
    // A timed-out event resumes the task only when the timeout action was NOTHING. The state then
    // becomes TIMEOUTED_AND_PROCESSED, which makes any later delivery fail the already-fired
    // check. With any other action the event is only logged.
    if (IntermediateEventState.TIMEOUTED.intValue() == data.getState())
    {
      if (data.getTimeoutAction() == IntermediateEventTimeoutAction.NOTHING.intValue())
      {
        data = data.setState(IntermediateEventState.TIMEOUTED_AND_PROCESSED.intValue());
        triggerTask(tx, data);
      }
      else
      {
        LOGGER.warn("Ignore received intermediate event with identifier '"
                + data.getEventId() + "'. "
                + "The event will not trigger the process to continue "
                + "because the intermediate event is in state " + IntermediateEventState.TIMEOUTED + ". "
                + "This happens if the associated task was destroyed by the timeout.");
      }
    }
    else if (IntermediateEventState.CANCELED.intValue() == data.getState())
    {
      LOGGER.warn("Ignore received intermediate event with identifier '"
              + data.getEventId() + "'. "
              + "The event will not trigger the process to continue "
              + "because the intermediate event is in state " + IntermediateEventState.CANCELED + ". "
              + "This happens if the associated task or case was destroyed by a user.");
    }
    else
    {
      // Every state that passed the check and is neither TIMEOUTED nor CANCELED, such as WAITING,
      // becomes PROCESSED, and the task stops waiting.
      data = data.setState(IntermediateEventState.PROCESSED.intValue());
      triggerTask(tx, data);
    }
    writeData(tx, data);
  }

  private boolean hasAlreadyFired(IntermediateEventData data)
  {
    // Evaluates to true exactly when the state is PENDING, PROCESSED or TIMEOUTED_AND_PROCESSED.
    // For example, WAITING, TIMEOUTED and CANCELED give false, so fireIntermediateEvent goes on to
    // handle the event.
    return !((IntermediateEventState.PENDING.intValue() != data.getState()
            && IntermediateEventState.PROCESSED.intValue() != data.getState())
            && IntermediateEventState.TIMEOUTED_AND_PROCESSED.intValue() != data.getState());
  }

  private void triggerTask(IPersistentTransaction tx, IntermediateEventData eventData)
  {
    Task task = this.manager.getTasks().find(tx).byId(eventData.getTaskId());
    // The false flag marks a received event. The CONTINUE_WITHOUT_EVENT timeout path passes true
    // instead.
    task.endWaitingForIntermediateEvent(tx, false);
  }

  /**
   * Only a positive period sets anything; zero or a negative value leaves the event without a
   * timeout. The stamp is the current milliseconds plus the period, so 60000 gives a timeout one
   * minute ahead. The timeout start element id is copied only when it is not blank, while the
   * timeout action is always copied.
   */
  public void setTimeout(IPersistentTransaction tx, final IntermediateEventDefinition intermediateEventDefinition)
  {
    if (intermediateEventDefinition.getTimeoutPeriod() > 0)
    {
      lockAndExecuteDataManipulator(tx, (IPersistentTransaction trans, IntermediateEventData taskData) ->
      {
        IntermediateEventData eventData = (IntermediateEventData) taskData;
        eventData = eventData.setTimeoutTimestamp(new Date(new Date().getTime() + intermediateEventDefinition.getTimeoutPeriod()));
        if (intermediateEventDefinition.getTimeoutStartTaskElementPid()!= null 
                && intermediateEventDefinition.getTimeoutStartTaskElementPid().trim().length() > 0)
        {
          eventData = eventData.setTimeoutTaskStartElementId(intermediateEventDefinition.getTimeoutStartTaskElementPid());
        }
        eventData = eventData.setTimeoutAction(intermediateEventDefinition.getTimeoutAction().intValue());
        return eventData;
      });
    }
  }

  /**
   * Runs the timeout logic in a locked data manipulation without a caller-supplied transaction.
   */
  void timeout()
  {
    lockAndExecuteDataManipulator((IPersistentTransaction tx, IntermediateEventData eventData) -> 
    {
      return timeout(tx, (IntermediateEventData) eventData);
    });
  }

  public void setTask(IPersistentTransaction tx, final Task task)
  {
    lockAndExecuteDataManipulator(tx, (IPersistentTransaction trans, IntermediateEventData taskData) ->
    {
      IntermediateEventData eventData = (IntermediateEventData) taskData;
      return eventData.setTaskId(task.getId());
    });
  }

  public void setState(IPersistentTransaction tx, final IntermediateEventState state)
  {
    lockAndExecuteDataManipulator(tx, (IPersistentTransaction trans, IntermediateEventData taskData) ->
    {
      IntermediateEventData eventData = (IntermediateEventData) taskData;
      return eventData.setState(state.intValue());
    });
  }

  public IntermediateEventState getState(IPersistentTransaction tx)
  {
    IntermediateEventData data = getData(tx);
    return IntermediateEventState.valueOf(data.getState());
  }

  @Override
  public ITaskStart getTaskStart()
  {
    // The parent key of the event record is the id of its task start.
    return manager.findTaskStart((Long) getData().getParentKey());
  }

  @Override
  public void setTimeoutTimestamp(final Date timeoutTimestamp)
  {
    // The null check and the WAITING check run inside the locked manipulation, so they see the
    // locked data. A timestamp already in the past times the event out at once, in the same step.
    lockAndExecuteDataManipulator((IPersistentTransaction tx, IntermediateEventData eventData) ->
    {
      IntermediateEventData intermediateEventData = (IntermediateEventData) eventData;
      API.checkParameterNotNull(timeoutTimestamp, "timeoutTimestamp");

      if (intermediateEventData.getState() != IntermediateEventState.WAITING.intValue())
      {
        throw new IllegalStateException("Not allowed to set the timeout timestamp if the state of the intermediate event is not WAITING");
      }

      intermediateEventData = intermediateEventData.setTimeoutTimestamp(timeoutTimestamp);
      if (timeoutTimestamp.before(new Date()))
      {
        intermediateEventData = timeout(tx, intermediateEventData);
      }
      return intermediateEventData;
    });
  }

  /**
   * Sets TIMEOUTED and, when a timeout start element id is configured, starts a timeout task on
   * the task's case. It then applies the action: DESTROY_TASK destroys the task and is told
   * whether a timeout task was started, CONTINUE_WITHOUT_EVENT ends the wait with the flag true,
   * and NOTHING only records the timeout on the task. The changed data is returned for the
   * caller's manipulator to store, not written here.
   */
  protected IntermediateEventData timeout(IPersistentTransaction tx, IntermediateEventData eventData)
  {
    boolean timeoutTaskStarted = false;
    eventData = eventData.setState(IntermediateEventState.TIMEOUTED.intValue());
    Task intTask = this.manager.getTasks().find(tx).byId(eventData.getTaskId());

    if (eventData.getTimeoutTaskStartElementId() != null && eventData.getTimeoutTaskStartElementId().trim().length() > 0)
    {
      intTask.getCase().startIntermediateEventTimeoutTask(tx, intTask, this, eventData.getTimeoutTaskStartElementId());
      timeoutTaskStarted = true;
    }
    if (IntermediateEventTimeoutAction.DESTROY_TASK.intValue() == eventData.getTimeoutAction())
    {
      intTask.destroyByIntermediateEventTimeout(tx, timeoutTaskStarted);
    }
    else if (IntermediateEventTimeoutAction.CONTINUE_WITHOUT_EVENT.intValue() == eventData.getTimeoutAction())
    {
      intTask.endWaitingForIntermediateEvent(tx, true);
    }
    else if (IntermediateEventTimeoutAction.NOTHING.intValue() == eventData.getTimeoutAction())
    {
      intTask.timeoutIntermediateEventWithNoAction(tx);
    }
    return eventData;
  }

  @Override
  public IntermediateEventData getAndLockData(IPersistentTransaction tx)
  {
    // When a task is linked, its data is locked first and the event's own record second, so
    // callers of this method hold locks on both.
    Task task = (Task)getTask();
    if (task != null)
    {
      task.getAndLockData(tx);
    }
    return super.getAndLockData(tx);
  }

  void cancel(IPersistentTransaction tx)
  {
    IntermediateEventData data = getAndLockData(tx);
    // Only a WAITING event is canceled. Any other state is left unchanged, and nothing is written.
    if (data.getState() == IntermediateEventState.WAITING.intValue())
    {
      data = data.setState(IntermediateEventState.CANCELED.intValue());
      writeData(tx, data);
    }
  }

}
