/*
 * Stores signal events and their optional payload objects. Each event is created as a child record
 * carrying the security system id, application id, raw signal code, time, sending user, task id
 * and process element pid. A payload, if any, is kept apart in a long binary field "SignalData" of
 * a second record that has the same id as the event. The binary format is a long version number 1
 * followed by the IvyScript-serialized object. It is read back with a caller-given class loader,
 * and a missing field or an unresolvable class yields null.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.io.BufferByteArrayOutputStream;
import ch.veltavan.ivy.application.app.Application;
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

class SignalEventService
{
  /**
   * Id of the workflow context's security context, passed to the children collection and written
   * into every new event's data.
   */
  private final long securitySystemId;
  private final PersistentClientObjectChildren<SignalEventData, ISignalEvent, SignalEvent> signalEvents;
  private final IClassPersistencyService<SignalEventDataData> signalEventDataPersistencyService;

  SignalEventService(WorkflowContext workflowContext)
  {
    WorkflowManager workflowManager = workflowContext.getWorkflowManager();
    this.signalEventDataPersistencyService = workflowManager.getSignalEventDataPersistencyService();
    securitySystemId = workflowContext.getSecurityContext().getId();
    // Events are built through the SignalEvent factory and the signal event persistency service,
    // bound to this security system's id.
    signalEvents = new PersistentClientObjectChildren<>(SignalEvent.factory(workflowManager),
            workflowManager.getSignalEventPersistencyService(), securitySystemId);
  }

  SignalEvent getSignalEvent(IPersistentTransaction tx, Long signalId)
  {
    return signalEvents.find(tx).byId(signalId);
  }

  List<ISignalEvent> getAllEvents(IPersistentTransaction tx)
  {
    return signalEvents.find(tx).all();
  }

  void deleteAll(IPersistentTransaction tx)
  {
    // The full list is fetched before any deletion, then each event is removed singly by its id.
    for (var event : signalEvents.find(tx).all())
    {
      signalEvents.deleteChild(tx, event.getId());
    }
  }

  /**
   * The class loader lets the deserializer resolve the payload's classes; the result is null when
   * no payload field exists or a class cannot be found.
   */
  Object getSignalData(IPersistentTransaction tx, Long signalId, ClassLoader classLoader)
  {
    InputStream is = signalEventDataPersistencyService.readLongBinaryField(tx, signalId,
                                     "SignalData");
    // Happens for events that were created with a null eventData.
    if (is == null)
    {
      return null;
    }
    return Serializer.toSignalData(classLoader, is);
  }

  ISignalEvent create(IPersistentTransaction tx, ITask task, IUser user, PID processElementPid, SignalCode signalCode, Object eventData,
          boolean makeTaskPersistent)
  {
    // Without a task the current application is used; if that is null too, the stored application
    // id is null.
    Application app = task == null ? Application.current() : task.getApplication();

    // Persisting the task first gives it an id that the event can reference.
    if (task != null && makeTaskPersistent)
    {
      ((Task) task).makePersistent(tx);
    }

    // A task that is still transient is recorded as no task, with a null id.
    Long taskId = (task!=null && task.isPersistent()) ? task.getId() : null;
    SignalEventData data = new SignalEventData(null, securitySystemId, app == null ? null : app.id(), signalCode.getRawCode(), new Date(), user == null ? null : user.getSecurityMemberId(), taskId, processElementPid == null ? null : processElementPid.getRawPid());
    ISignalEvent signalEvent = signalEvents.createChild(tx, data);

    // The payload is written only after createChild, because its record is keyed by the new
    // event's id.
    if (eventData!=null)
    {
      storeEventData(tx, signalEvent, eventData);
    }

    return signalEvent;

  }

  private void storeEventData(IPersistentTransaction tx, ISignalEvent signalEvent, Object eventData)
  {
     // The object is serialized before any database access, so a serialization failure throws
     // IllegalArgumentException and nothing is written.
     try (ByteArrayInputStream is = Serializer.toInputStream(eventData))
     {
       IPersistentObjectHandle<SignalEventDataData> signalEventHandle = signalEventDataPersistencyService.read(tx, signalEvent.getId());
       // The data record is created only if absent; a later call for the same event reuses it and
       // overwrites the field.
       if (signalEventHandle == null)
       {
         signalEventDataPersistencyService.create(tx, new SignalEventDataData(signalEvent.getId()));
       }
       // For a ByteArrayInputStream, available() is the number of unread bytes, which here is the
       // whole serialized length.
       signalEventDataPersistencyService.writeLongBinaryField(tx, signalEvent.getId(),
               "SignalData", is, is.available());
     }
     catch (IOException ex)
     {
       // Close method throws IOException but we never do via ByteArrayInputStream
     }
  }

  private static class Serializer
  {

    private static Object toSignalData(ClassLoader classLoader, InputStream is)
    {
      Object eventData;

      try (var idis = new IvyDataInputStream(is))
      {
        var deserializer = new IvyScriptDeserializer(idis, classLoader);

        // The version long must be read before readObject, mirroring the write order in
        // toInputStream.
        long streamVersion = idis.readLong();
        if (streamVersion != 1)
        {
          throw new IOException("Illegal signal data stream version");
        }

        eventData = deserializer.readObject();
      }
      catch (Exception ex)
      {
        // Only the direct cause is checked, so a payload whose class the loader cannot see reads
        // as null instead of failing.
        if (ex.getCause() instanceof ClassNotFoundException)
        {
          return null;
        }
        // Any other failure, including the version check above, surfaces as IllegalStateException.
        throw new IllegalStateException("Could not read/deserialize signal event data from database.", ex);
      }

      return eventData;
    }

    private static ByteArrayInputStream toInputStream(Object signalData)
    {
      try
      {
        try (BufferByteArrayOutputStream baos = new BufferByteArrayOutputStream())
        {
          try (IvyDataOutputStream idos = new IvyDataOutputStream(baos))
          {
            IvyScriptSerializer serializer = new IvyScriptSerializer(idos);
            // This version number is what toSignalData requires.
            idos.writeLong(1); // version
            serializer.writeObject(signalData);
            // Both flushes must happen before size() is taken, or bytes still buffered in the data
            // stream would be cut off.
            idos.flush();
            baos.flush();
            // Offset 0 and size() bound the stream to the written bytes, since the internal buffer
            // can be longer than its content.
            return new ByteArrayInputStream(baos.getInternalBuffer(), 0, baos.size());
          }
        }
      }
      catch (IOException ex)
      {
        throw new IllegalArgumentException("The given event object is not serializable", ex);
      }
    }

  }

}
