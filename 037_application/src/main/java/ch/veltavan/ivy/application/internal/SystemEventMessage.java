/*
 * Carries an application system event across the cluster. The constructor serializes the event's
 * parameter with the Ivy script serializer into a byte array. The receiving node creates an empty
 * message, fills it through readExternal, and calls getSystemEvent with a class loader to rebuild
 * the parameter. writeExternal and readExternal must keep the same field order after the
 * superclass data: application id, process model version id, category name, event name, parameter
 * bytes.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.io.BufferByteArrayOutputStream;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.scripting.serialization.IvyScriptDeserializer;
import ch.veltavan.ivy.scripting.serialization.IvyScriptSerializer;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.file.IvyDataInputStream;
import ch.veltavan.util.file.IvyDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Cluster message that carries a system event of an application.
 */
public class SystemEventMessage extends ClusterChannelRequestMessage
{
  private long fApplicationId;
  /**
   * Boxed so it may be null; it is written and read as an object.
   */
  private Long fProcessModelVersionId;

  private String fSystemEventName;
  private SystemEventCategory fSystemEventCategory;
  /**
   * Serialized event parameter, or null when the event has none.
   */
  private byte[] fSystemEventParameterStream;

  public SystemEventMessage(long applicationId, SystemEvent<?> systemEvent,
          Long processModelVersionId) throws IOException
  {
    fApplicationId = applicationId;
    fSystemEventName = systemEvent.getName();
    fSystemEventCategory = systemEvent.getCategory();
    fProcessModelVersionId = processModelVersionId;

    if (systemEvent.getParameter() != null)
    {
      // Starts with a 0x10000 (65536) byte buffer.
      BufferByteArrayOutputStream baos = new BufferByteArrayOutputStream(0x10000);
      IvyDataOutputStream idos = new IvyDataOutputStream(baos);
      IvyScriptSerializer serializer = new IvyScriptSerializer(idos);
      serializer.writeObject(systemEvent.getParameter());
      // Flushes both streams so every serialized byte reaches the buffer before it is taken.
      idos.flush();
      baos.flush();
      fSystemEventParameterStream = baos.getInternalBuffer();
    }
    else
    {
      fSystemEventParameterStream = null;
    }
  }

  /** Creates an empty message, to be filled by {@link #readExternal(ObjectInput)}. */
  public SystemEventMessage()
  {}

  public long getApplicationId()
  {
    return fApplicationId;
  }

  public Long getProcessModelVersionId()
  {
    return fProcessModelVersionId;
  }

  @SuppressWarnings("unchecked")
  public <T> SystemEvent<T> getSystemEvent(ClassLoader classLoader)
  {
    try
    {
      T parameter = null;
      if (fSystemEventParameterStream != null)
      {
        ByteArrayInputStream bais = new ByteArrayInputStream(fSystemEventParameterStream);
        IvyDataInputStream idis = new IvyDataInputStream(bais);
        IvyScriptDeserializer deserializer = new IvyScriptDeserializer(idis, classLoader);
        parameter = (T) deserializer.readObject();
      }
      // A null byte array gives an event with a null parameter.
      return new SystemEvent<>(fSystemEventCategory, fSystemEventName, parameter);
    }
    catch (IOException ex)
    {
      throw new IvyRuntimeException("Cannot deserialize system event", ex);
    }
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    fApplicationId = in.readLong();
    fProcessModelVersionId = (Long) in.readObject();

    // The category travels as its enum name; valueOf throws IllegalArgumentException for a name
    // this node does not know.
    fSystemEventCategory = SystemEventCategory.valueOf((String) in.readObject());
    fSystemEventName = (String) in.readObject();
    fSystemEventParameterStream = (byte[]) in.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeLong(fApplicationId);
    out.writeObject(fProcessModelVersionId);

    // Requires a non-null category, since its name is written.
    out.writeObject(fSystemEventCategory.name());
    out.writeObject(fSystemEventName);
    out.writeObject(fSystemEventParameterStream);
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("AppId", fApplicationId);
    builder.append("PmvId", fProcessModelVersionId);
    builder.append("Category", fSystemEventCategory);
    builder.append("Name", fSystemEventName);
    builder.appendSuper(super.toString());
    return builder.toString();
  }
}
