/*
 * Keeps named process values, each flagged as persistent or not, together with an optional call
 * stack, and converts them to and from a versioned binary stream. serialize writes only the
 * persistent values plus the call stack; deserialize reads that layout back, marking every
 * restored value persistent. Values set as non-persistent are therefore lost in a round trip.
 */
package ch.veltavan.ivy.workflow.internal.process.data;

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
import java.util.stream.Collectors;

public class ProcessData implements IProcessData {

  /**
   * Pairs a stored value with whether serialize writes it.
   */
  private record ProcessDataValue(Object value, boolean isPersistent){};
  private final Map<String, ProcessDataValue> processDatas = new HashMap<>();
  private ICallStack callStack;

  @Override
  public Object getValue(String name) {
    ProcessDataValue value = processDatas.get(name);
    if (value == null) {
      return null;
    }
    return value.value();
  }

  @Override
  public void setValue(String name, Object value, boolean isPersistent) {
    // A null value is never stored: setting null deletes the name, so getValue then returns null
    // just as for a name never set.
    if (value != null) {
      processDatas.put(name, new ProcessDataValue(value, isPersistent));
    } else {
      processDatas.remove(name);
    }
  }

  @Override
  public ICallStack getCallStack() {
    return callStack;
  }

  @Override
  public void setCallStack(ICallStack callStack) {
    this.callStack = callStack;
  }

  @Override
  public String[] getValueNames() {
    // Lists every name, persistent or not.
    return processDatas.keySet().toArray(new String[processDatas.size()]);
  }

  public InputStream serialize() {
    try (var baos = new BufferByteArrayOutputStream(65536);
        var idos = new IvyDataOutputStream(baos)) {
      var serializer = new IvyScriptSerializer(idos);
      // Layout: long version 1, int entry count, then name and object per entry, then int call
      // stack length, then return address path and object per frame.
      idos.writeLong(1);
      var datas = persistentDatas();
      idos.writeInt(datas.size());
      for (var entry : datas.entrySet()) {
        idos.writeUTF(entry.getKey());
        serializer.writeObject(entry.getValue().value());
      }
      // A missing call stack is written as length 0, which deserialize reads as no call stack. The
      // length comes from getValues, so getReturnAddressPath must hold at least as many entries.
      idos.writeInt(callStack == null ? 0 : callStack.getValues().length);
      if (callStack != null) {
        for (int i = 0; i < callStack.getValues().length; i++) {
          idos.writeUTF(callStack.getReturnAddressPath()[i]);
          serializer.writeObject(callStack.getValues()[i]);
        }
      }
      idos.flush();
      baos.flush();
      // Exposes only the written bytes of the buffer, from 0 up to size.
      return new ByteArrayInputStream(baos.getInternalBuffer(), 0, baos.size());
    } catch (IOException ex) {
      throw new PersistencyException("Could not serialize process data", ex);
    }
  }

  public void deserialize(InputStream is, ClassLoader classLoader) {
    IvyDataInputStream idis = new IvyDataInputStream(is);
    var deserializer = new IvyScriptDeserializer(idis, classLoader);
    try {
      // Any version other than 1 is rejected; this and every other IOException surfaces as
      // PersistencyException.
      if (idis.readLong() != 1) {
        throw new IOException("Illegal task data stream version");
      }
      int count = idis.readInt();
      while (count-- > 0) {
        String name = idis.readUTF();
        Object value = deserializer.readObject();
        // Entries are restored as persistent, e.g. a stream with "order" and "user" yields two
        // persistent values; values already held under other names stay.
        setValue(name, value, true);
      }

      count = idis.readInt();
      // With a count of 0 the current call stack is left unchanged rather than cleared.
      if (count > 0) {
        var names = new String[count];
        var values = new IIvyDataObject[count];
        for (int i = 0; i < count; i++) {
          names[i] = idis.readUTF();
          Object value = deserializer.readObject();
          // Each frame must deserialize to an IIvyDataObject, otherwise reading stops with an
          // exception.
          if (value instanceof IIvyDataObject ivyDataObject) {
            values[i] = ivyDataObject;
          } else {
            throw new IOException("Deserialized object must be a IIvyDataObject");
          }
        }

        setCallStack(new ICallStack() {

          @Override
          public String[] getReturnAddressPath() {
            return names;
          }

          @Override
          public IIvyDataObject[] getValues() {
            return values;
          }
        });
      }
    } catch (IOException ex) {
      throw new PersistencyException("Could not deserialize process data", ex);
    }
  }

  /**
   * @return true if this process data contains a reference to a deprecated classloader
   */
  public boolean hasDeprecatedClassLoaderData() {
    // Checks stored values only, not the call stack frames.
    return processDatas.values().stream().anyMatch(v -> v != null
        && ClassLoaderService.hasDeprecatedClassLoader(v.value()));
  }

  private Map<String, ProcessDataValue> persistentDatas() {
    // Builds a new map, so the filter never alters processDatas.
    return this.processDatas.entrySet().stream().filter(e -> e.getValue().isPersistent())
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

}
