/*
 * Stores signal events as children scoped to one security system, each with an optional serialized
 * payload held in a separate row keyed by the event id. The create method writes the event row
 * first and, if the payload is not null, stores the payload after it. The getSignalData method
 * reads the payload back with a caller-supplied class loader. The nested Serializer writes a
 * version long, 1, ahead of the serialized object, and the reader rejects any other version.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.io.BufferByteArrayOutputStream;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.scripting.serialization.IvyScriptDeserializer;
import ch.veltavan.ivy.scripting.serialization.IvyScriptSerializer;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.SignalEventData;
import ch.veltavan.ivy.workflow.internal.data.SignalEventDataData;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.util.file.IvyDataInputStream;
import ch.veltavan.util.file.IvyDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Provides signal event related services and stores signal events in the database.
 *
 */
class SignalEventService
{
  /**
   * Taken from the workflow context's security context; it scopes the signalEvents collection and
   * is written into every new event row.
   */
  private final long securitySystemId;

  private final PersistentClientObjectChildren<SignalEventData, ISignalEvent, SignalEvent> signalEvents;
  private final IClassPersistencyService<SignalEventDataData> signalEventDataPersistencyService;

  SignalEventService(WorkflowContext workflowContext)
  {
    WorkflowManager workflowManager = workflowContext.getWorkflowManager();
    signalEventDataPersistencyService = workflowManager.getSignalEventDataPersistencyService();
    securitySystemId = workflowContext.getSecurityContext().getId();
    signalEvents = new PersistentClientObjectChildren<>(SignalEvent.factory(workflowManager), workflowManager.getSignalEventPersistencyService(), securitySystemId);
  }

  SignalEvent getSignalEvent(IPersistentTransaction tx, Long signalId)
  {
    return signalEvents.find(tx).byId(signalId);
  }

  List<ISignalEvent> getAllEvents(IPersistentTransaction tx)
  {
    return signalEvents
            .find(tx).all();
  }

  void deleteAll(IPersistentTransaction tx)
  {
    for (ISignalEvent event : signalEvents.find(tx).all())
    {
      signalEvents.deleteChild(tx, event.getId());
    }
  }

  Object getSignalData(IPersistentTransaction tx, Long signalId, ClassLoader classLoader)
  {
    // The event id doubles as the key of the payload row, so events created without payload data
    // read back as null here.
    InputStream is = signalEventDataPersistencyService.readLongBinaryField(tx, signalId, "SignalData");
    if (is == null)
    {
      return null;
    }
    return Serializer.toSignalData(classLoader, is);
  }

  ISignalEvent create(IPersistentTransaction tx, ITask task, IUser user, PID processElementPid, SignalCode signalCode, Object eventData, boolean makeTaskPersistent)
  {
    // Without a task, the application comes from IApplication.current(), which may be null; the
    // application id is then stored as null.
    IApplication app = (task == null) ? IApplication.current() : task.getApplication();

    // Persisting the task has to happen before the task id is read, because only a persistent task
    // contributes its id to the event.
    if (task != null && makeTaskPersistent)
    {
      ((Task) task).makePersistent(tx);
    }

    // For example, a non-persistent task with makeTaskPersistent false yields a null task id, so
    // the event keeps no link to its sending task.
    Long taskId = task != null && task.isPersistent() ? task.getId() : null;
    SignalEventData data = new SignalEventData(null,
            securitySystemId,
            app == null ? null : app.getId(),
            signalCode.getRawCode(),
            new Date(),
            user == null ? null : user.getSecurityMemberId(),
            taskId,
            processElementPid == null ? null : processElementPid.getRawPid());
    // The event must exist before the payload is stored, since storeEventData uses its id as the
    // payload row key.
    ISignalEvent signalEvent = signalEvents.createChild(tx, data);

    if (eventData != null)
    {
      storeEventData(tx, signalEvent, eventData);
    }

    return signalEvent;
  }

  private void storeEventData(IPersistentTransaction tx, ISignalEvent signalEvent, Object eventData)
  {
    // Serialization runs before any database access, so an unserializable payload fails with
    // IllegalArgumentException before a payload row is created or written.
    try (ByteArrayInputStream is = Serializer.toInputStream(eventData))
    {
      // The payload row is created only when none exists yet for this event id, so the binary
      // write below always has a row to target.
      IPersistentObjectHandle<SignalEventDataData> handle = signalEventDataPersistencyService.read(tx, signalEvent.getId());
      if (handle == null)
      {
        signalEventDataPersistencyService.create(tx, new SignalEventDataData(signalEvent.getId()));
      }
      // The length comes from available(), which for this ByteArrayInputStream is the byte count
      // of the serialized payload.
      signalEventDataPersistencyService.writeLongBinaryField(tx, signalEvent.getId(), "SignalData", is, is.available());
    }
    catch (IOException ex)
    {
      // we should never get here since ByteArrayInputStream should not throw any IO Exception
    }
  }

  /**
   * Helper class for de/serializing the eventData object
   *
   */
  private static class Serializer
  {
    /**
     * Returns null when the failure's cause is a ClassNotFoundException, so a payload whose class
     * the given loader cannot see reads as absent rather than failing. Every other failure,
     * including a version mismatch, is wrapped in IllegalStateException.
     */
    private static Object toSignalData(ClassLoader classLoader, InputStream is)
    {
      try (IvyDataInputStream idis = new IvyDataInputStream(is))
      {
        IvyScriptDeserializer deserializer = new IvyScriptDeserializer(idis, classLoader);
        // The version long is read before readObject because the writer puts it ahead of the
        // object.
        long version = idis.readLong(); // read the version number
        if (version != 1L)
        {
          throw new IOException("Illegal signal data stream version");
        }
        return deserializer.readObject();
      }
      catch (Exception ex)
      {
        if (ex.getCause() instanceof ClassNotFoundException)
        {
          return null;
        }
        throw new IllegalStateException("Could not read/deserialize signal event data from database.", ex);
      }
    }

    private static ByteArrayInputStream toInputStream(Object signalData)
    {
      try (BufferByteArrayOutputStream baos = new BufferByteArrayOutputStream())
      {
        try (IvyDataOutputStream idos = new IvyDataOutputStream(baos))
        {
          IvyScriptSerializer serializer = new IvyScriptSerializer(idos);
          // This version must match the check in toSignalData; a stream that starts with any other
          // value cannot be read back.
          idos.writeLong(1L); // write the version number of the signal data
          serializer.writeObject(signalData);
          // Both streams are flushed before size() is taken, so bytes still buffered in the data
          // stream are counted.
          idos.flush();
          baos.flush();
          // Only the first size() bytes of the internal buffer are exposed to the reader.
          return new ByteArrayInputStream(baos.getInternalBuffer(), 0, baos.size());
        }
      }
      catch (IOException ex)
      {
        throw new IllegalArgumentException("The given event object is not serializable", ex);
      }
    }
  }

}
