/*
 * Carries a system event between cluster nodes as plain fields, with the app id, an optional
 * project id, and the parameter serialized by IvyScriptSerializer. The receiving side rebuilds the
 * event through systemEvent, which needs a classloader that can resolve the parameter's classes.
 */
package ch.veltavan.ivy.application.cluster.impl;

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

public record SystemEventClusterMessage(long appId, Long projectId, String eventName, SystemEventCategory eventCategory, byte[] eventParameterStream)
    implements ClusterMessage
{
  public SystemEventClusterMessage(long appId, SystemEvent<?> systemEvent, Long projectId) throws IOException
  {
    this(appId, projectId, systemEvent.getName(), systemEvent.getCategory(), toStream(systemEvent));
  }

  private static byte[] toStream(SystemEvent<?> systemEvent) throws IOException
  {
    // A null parameter is encoded as a null array, and systemEvent turns that back into a null
    // parameter.
    if (systemEvent.getParameter() != null)
    {
      var baos = new BufferByteArrayOutputStream(65536);
      var idos = new IvyDataOutputStream(baos);
      var serializer = new IvyScriptSerializer(idos);
      serializer.writeObject(systemEvent.getParameter());
      // Both streams are flushed before the buffer is taken so that any buffered bytes reach it.
      idos.flush();
      baos.flush();
      return baos.getInternalBuffer();
    }
    return null;
  }

  public <T> SystemEvent<T> systemEvent(ClassLoader classLoader)
  {
    try
    {
      T parameter = null;
      if (eventParameterStream != null)
      {
        var bais = new ByteArrayInputStream(eventParameterStream);
        var idis = new IvyDataInputStream(bais);
        // The given classloader decides which classes the parameter can be rebuilt as.
        var deserializer = new IvyScriptDeserializer(idis, classLoader);
        parameter = (T) deserializer.readObject();
      }
      return new SystemEvent<>(eventCategory, eventName, parameter);
    }
    catch (IOException ex)
    {
      throw new IvyRuntimeException("Cannot deserialize system event", ex);
    }
  }
}
