/*
 * Keeps named process values in memory, each flagged as persistent or not, plus an optional call
 * stack, and converts them to and from a binary stream. serialize writes the version marker 1,
 * then the count and name/value pairs of the persistent entries, then the call stack's return
 * addresses paired with its values. deserialize reads that same layout back, restores values as
 * persistent and rebuilds the call stack over the arrays it read. Non-persistent values are
 * therefore lost in a round trip. Because setValue removes an entry when given null, no stored
 * value is null.
 */
package ch.veltavan.ivy.workflow.internal.processdatacache;

import ch.veltavan.io.BufferByteArrayOutputStream;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.serialization.IvyScriptDeserializer;
import ch.veltavan.ivy.scripting.serialization.IvyScriptSerializer;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.util.file.IvyDataInputStream;
import ch.veltavan.util.file.IvyDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * {@link IProcessData} implementation for caching.
 */
class ProcessData implements IProcessData
{
  /**
   * Keyed by value name; entries are added, updated or removed only through setValue.
   */
  private Map<String, ProcessDataValue> processDatas = new HashMap<>();
  private ICallStack callStack;

  @Override
  public Object getValue(String name)
  {
    ProcessDataValue value = this.processDatas.get(name);
    if (value == null)
    {
      // An unknown name and a name whose value was cleared both give null.
      return null;
    }
    return value.getValue();
  }

  @Override
  public void setValue(String name, Object value, boolean isPersistent)
  {
    if (value != null)
    {
      ProcessDataValue processDataValue = this.processDatas.get(name);
      if (processDataValue == null)
      {
        processDataValue = new ProcessDataValue(value, isPersistent);
        this.processDatas.put(name, processDataValue);
      }
      else
      {
        // Updating in place replaces the persistence flag along with the value, so a persistent
        // entry can become transient.
        processDataValue.setValue(value, isPersistent);
      }
    }
    else
    {
      // Clearing removes the whole entry, so getValueNames no longer lists the name.
      this.processDatas.remove(name);
    }
  }

  @Override
  public ICallStack getCallStack()
  {
    return this.callStack;
  }

  @Override
  public void setCallStack(ICallStack _callStack)
  {
    this.callStack = _callStack;
  }

  @Override
  public String[] getValueNames()
  {
    // Returns a snapshot array; later map changes do not show up in it.
    return this.processDatas.keySet().toArray(new String[this.processDatas.size()]);
  }

  InputStream serialize()
  {
    BufferByteArrayOutputStream baos = null;
    IvyDataOutputStream idos = null;
    int count = 0;
    baos = new BufferByteArrayOutputStream(64 * 1024); // start size 64KB
    idos = new IvyDataOutputStream(baos);
    IvyScriptSerializer serializer = new IvyScriptSerializer(idos);
    try
    {
      // ensure version for support backward compatibility
      idos.writeLong(1);

      // Persistent values.
      for (ProcessDataValue value : this.processDatas.values())
      {
        // The count goes before the entries so the reader knows how many pairs follow. The second
        // loop filters on the same flag, so the numbers match: three entries with two persistent
        // write 2 and then two pairs.
        if (value.isPersistent())
        {
          count++;
        }
      }
      idos.writeInt(count);
      for (String name : this.processDatas.keySet())
      {
        ProcessDataValue value = this.processDatas.get(name);
        if (value.isPersistent())
        {
          idos.writeUTF(name);
          serializer.writeObject(value.getValue());
        }
      }

      // Call stack values.
      idos.writeInt(this.callStack == null ? 0 : this.callStack.getValues().length);
      if (this.callStack != null)
      {
        // The return address path is indexed by the values' positions, so it must have at least as
        // many entries as the values.
        for (int pos = 0; pos < this.callStack.getValues().length; pos++)
        {
          idos.writeUTF(this.callStack.getReturnAddressPath()[pos]);
          serializer.writeObject(this.callStack.getValues()[pos]);
        }
      }

      // Flush output data.
      idos.flush();
      baos.flush();
    }
    catch (IOException ex)
    {
      // IO failures are wrapped in the unchecked PersistencyException, so callers see no checked
      // exception.
      throw new PersistencyException("Could not serialize process data", ex);
    }
    finally
    {
      IOUtils.closeQuietly(idos);
      IOUtils.closeQuietly(baos);
    }
    // The returned stream covers only the first size() bytes of the internal buffer, not its spare
    // capacity.
    return new ByteArrayInputStream(baos.getInternalBuffer(), 0, baos.size());
  }

  void deserialize(final InputStream is, ClassLoader classLoader)
  {
    IvyDataInputStream idis = null;
    int count = 0;
    idis = new IvyDataInputStream(is);
    IvyScriptDeserializer deserializer = new IvyScriptDeserializer(idis, classLoader);
    try
    {
      // ensure version for support backward compatibility
      final long version = idis.readLong();
      // Only version 1 is accepted; any other value ends up as a PersistencyException.
      if (version != 1)
      {
        throw new IOException("Illegal task data stream version");
      }

      // Persistent values.
      count = idis.readInt();
      while (count > 0)
      {
        String name = idis.readUTF();
        Object value = deserializer.readObject();
        // Every restored value is marked persistent, because serialize only writes persistent
        // ones.
        setValue(name, value, true);
        count--;
      }

      // Call stack values.
      count = idis.readInt();
      // A count of zero leaves any call stack already set unchanged rather than clearing it.
      if (count > 0)
      {
        final String[] names = new String[count];
        final IIvyDataObject[] values = new IIvyDataObject[count];
        for (int pos = 0; pos < count; pos++)
        {
          names[pos] = idis.readUTF();
          Object value = deserializer.readObject();
          // A call stack value that is not an IIvyDataObject fails the whole read, but entries
          // already restored by setValue stay in the map.
          if (value instanceof IIvyDataObject)
          {
            values[pos] = (IIvyDataObject) value;
          }
          else
          {
            throw new IOException("Deserialized object must be a " + IIvyDataObject.class.getSimpleName());
          }
        }
        // The anonymous call stack hands out the same arrays on each call.
        setCallStack(new ICallStack()
        {
          @Override
          public String[] getReturnAddressPath()
          {
            return names;
          }

          @Override
          public IIvyDataObject[] getValues()
          {
            return values;
          }
        });
      }
    }
    catch (IOException ex)
    {
      throw new PersistencyException("Could not deserialize process data", ex);
    }
  }

  boolean hasDeprecatedClassLoaderData()
  {
    for (ProcessDataValue data : processDatas.values())
    {
      // Null entries are skipped. The check stops at the first value that ClassLoaderService
      // reports as using a deprecated class loader.
      if (data != null && ClassLoaderService.hasDeprecatedClassLoader(data.getValue()))
      {
        return true;
      }
    }
    return false;
  }
}
