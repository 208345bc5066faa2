/*
 * Stores signal events and the optional data object sent with each one. Event rows are kept
 * through a child collection scoped to the security system id. The data is kept apart, in the long
 * binary field "SignalData" of a separate record that uses the event's id as its key. create
 * writes the event row first and then the data, and getSignalData reads the data back with a class
 * loader the caller supplies. The stored bytes are a long version marker of 1 followed by the
 * IvyScript-serialized object.
 */
package ch.veltavan.ivy.workflow.internal.signal;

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

import org.apache.commons.io.IOUtils;

class SignalEventService
{
  /**
   * Read once in the constructor; it is stamped onto every created event and is also the scope
   * passed to the child collection.
   */
  private final long securitySystemId;

  private final PersistentClientObjectChildren<SignalEventData, ISignalEvent, SignalEvent> signalEvents;
  /**
   * Data records are keyed by the event id, so an event created with null data has no data record
   * at all.
   */
  private final IClassPersistencyService<SignalEventDataData> signalEventDataPersistencyService;

  SignalEventService(WorkflowContext workflowContext)
  {
    WorkflowManager workflowManager = workflowContext.getWorkflowManager();
    signalEventDataPersistencyService = workflowManager.getSignalEventDataPersistencyService();
    securitySystemId = workflowContext.getSecurityContext().getId();
    signalEvents = new PersistentClientObjectChildren<>(
            SignalEvent.factory(workflowContext.getWorkflowManager()),
            workflowManager
                    .getSignalEventPersistencyService(), securitySystemId);
  }

  SignalEvent getSignalEvent(IPersistentTransaction transaction, Long signalId)
  {
    return signalEvents.find(transaction).byId(signalId);
  }

  List<ISignalEvent> getAllEvents(IPersistentTransaction transaction)
  {
    return signalEvents.find(transaction).all();
  }

  /**
   * Loads every event of the transaction in one query first, then deletes each one by its id.
   */
  void deleteAll(IPersistentTransaction transaction)
  {
    for(ISignalEvent event : signalEvents.find(transaction).all())
    {
      signalEvents.deleteChild(transaction, event.getId());
    }
  }

  /**
   * Returns null in two cases: when no data was stored, and when deserializing fails with a
   * ClassNotFoundException as the cause. The class loader must be able to resolve the classes of
   * the stored object.
   */
  Object getSignalData(IPersistentTransaction transaction, Long signalId, ClassLoader classLoader)
  {
    InputStream is = signalEventDataPersistencyService.readLongBinaryField(transaction, signalId, "SignalData");
    if (is == null)
    {
      return null;
    }

    return Serializer.toSignalData(classLoader, is);
  }

  ISignalEvent create(IPersistentTransaction transaction, ITask task, IUser user, PID processElementPid, SignalCode signalCode,
          Object eventData, boolean makeTaskPersistent)
  {
    // The application comes from the task when there is one, else from the current application; if
    // that is also null, the stored application id is null.
    IApplication app = task==null ? IApplication.current() : task.getApplication();
    // Persisting the task first lets its id be recorded below; a task that stays non-persistent
    // leaves the event's task id null.
    if(task!=null && makeTaskPersistent)
    {
      ((Task) task).makePersistent(transaction);
    }
    Long taskId = task==null || !task.isPersistent() ? null : task.getId();
    
    // The id is passed as null so the persistence layer assigns one; the creation time is the
    // current moment.
    SignalEventData data = new SignalEventData(null, securitySystemId,
            app == null ? null : app.getId(),
            signalCode.getRawCode(),
            new Date(),
            user == null ? null : user.getSecurityMemberId(),
            taskId,
            processElementPid == null ? null : processElementPid.getRawPid() 
    );

    ISignalEvent signalEvent = signalEvents.createChild(transaction, data); 
    // Null data writes nothing, so getSignalData later returns null for this event.
    if (eventData != null)
    {
      storeEventData(transaction, signalEvent, eventData);
    }
    return signalEvent;
  }

  private void storeEventData(IPersistentTransaction transaction, ISignalEvent signalEvent, Object eventData)
  {
    ByteArrayInputStream is = Serializer.toInputStream(eventData);
    try
    {
      // The data record is created only if it is missing, then the field is written, so a second
      // write for the same event reuses the existing record.
      IPersistentObjectHandle<SignalEventDataData> handle = signalEventDataPersistencyService.read(transaction, signalEvent.getId());
      if (handle==null)
      {
        signalEventDataPersistencyService.create(transaction, new SignalEventDataData(signalEvent.getId()));
      }
      // For a ByteArrayInputStream, available() is the count of unread bytes, which here is the
      // full serialized length.
      signalEventDataPersistencyService.writeLongBinaryField(transaction, signalEvent.getId(), "SignalData", is, is.available());
    }
    finally
    {
      IOUtils.closeQuietly(is);
    }
  }

  private static class Serializer
  {
    private static Object toSignalData(ClassLoader classLoader, InputStream is)
    {
      try(IvyDataInputStream idis = new IvyDataInputStream(is))
      {
        IvyScriptDeserializer deserializer = new IvyScriptDeserializer(idis, classLoader);
        // The version is read after the deserializer is built on the same stream; any value other
        // than 1 raises an IOException, which the catch below wraps as an IllegalStateException.
        if (idis.readLong() != 1L)
        {
          throw new IOException("Illegal signal data stream version");
        }
        return deserializer.readObject();
      }
      catch(Exception ex)
      {
        // Only a ClassNotFoundException carried as the cause yields null; every other failure is
        // rethrown wrapped.
        if (ex.getCause() instanceof ClassNotFoundException)
        {
          return null;
        }
        throw new IllegalStateException("Could not read/deserialize signal event data from database.", ex);
      }

    }
    private static ByteArrayInputStream toInputStream(Object signalData)
    {
      BufferByteArrayOutputStream baos = new BufferByteArrayOutputStream();
      IvyDataOutputStream idos = new IvyDataOutputStream(baos);
      IvyScriptSerializer serializer = new IvyScriptSerializer(idos);

      try
      {
        // This marker must match the check in toSignalData, or stored data can no longer be read.
        idos.writeLong(1L); // write version
        serializer.writeObject(signalData);

        idos.flush();
        baos.flush();
      }
      catch(IOException ex)
      {
        // A write failure reaches the caller of create as an IllegalArgumentException.
        throw new IllegalArgumentException("The given event object is not serializable", ex);
      }
      finally
      {
        IOUtils.closeQuietly(idos);
        IOUtils.closeQuietly(baos);
      }

      // The returned stream covers only the first size() bytes of the buffer, which are still read
      // after the streams above are closed.
      return new ByteArrayInputStream(baos.getInternalBuffer(), 0, baos.size());
    }
  }

}
