/*
 * Carries a system event across the cluster: the application id, an optional process model version
 * id, the event's name and category, and its parameter serialized to bytes. The convenience
 * constructor serializes the parameter with the IvyScript serializer. On the receiving side,
 * systemEvent rebuilds the event with a class loader chosen by the caller, so parameter classes
 * can be resolved against a version.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.io.BufferByteArrayOutputStream;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.scripting.serialization.IvyScriptDeserializer;
import ch.veltavan.ivy.scripting.serialization.IvyScriptSerializer;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.file.IvyDataInputStream;
import ch.veltavan.util.file.IvyDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public record SystemEventClusterMessage(long appId, Long pmvId, String eventName, SystemEventCategory eventCategory,
    byte[] eventParameterStream) implements ClusterMessage
{

  public SystemEventClusterMessage(long appId, SystemEvent<?> systemEvent, Long pmvId) throws IOException
  {
    // Serializes at once, so an IOException from writing the parameter is thrown here, at
    // construction.
    this(appId, pmvId, systemEvent.getName(), systemEvent.getCategory(), toStream(systemEvent));
  }

  private static byte[] toStream(SystemEvent<?> systemEvent) throws IOException
  {
      // A null parameter gives a null byte array, which systemEvent turns back into a null
      // parameter.
      if (systemEvent.getParameter() != null)
      {
        BufferByteArrayOutputStream baos = new BufferByteArrayOutputStream(65536);
        IvyDataOutputStream idos = new IvyDataOutputStream(baos);
        IvyScriptSerializer serializer = new IvyScriptSerializer(idos);
        serializer.writeObject(systemEvent.getParameter());
        // Both the data stream and the buffer are flushed before the buffer is handed out, so all
        // written bytes are in it.
        idos.flush();
        baos.flush();
        return baos.getInternalBuffer();
      }
      return null;
  }

  /**
   * Deserialize system event object from bytes using the given classloader
   * @param classLoader classloader used to deserialize the event parameter
   * @return system event
   */
  public <T> SystemEvent<T> systemEvent(ClassLoader classLoader)
  {
    try
    {
      T parameter = null;
      // A null byte array skips deserialization and rebuilds the event with a null parameter.
      if (eventParameterStream != null)
      {
        ByteArrayInputStream bais = new ByteArrayInputStream(eventParameterStream);
        IvyDataInputStream idis = new IvyDataInputStream(bais);
        IvyScriptDeserializer deserializer = new IvyScriptDeserializer(idis, classLoader);
        parameter = (T) deserializer.readObject();
      }
      return new SystemEvent<>(eventCategory, eventName, parameter);
    }
    catch(IOException ex)
    {
      // An IOException while reading is wrapped in the unchecked IvyRuntimeException, so callers
      // need no checked handling.
      throw new IvyRuntimeException("Cannot deserialize system event", ex);
    }
  }

}
