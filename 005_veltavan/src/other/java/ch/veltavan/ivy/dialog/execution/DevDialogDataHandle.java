/*
 * Holds a dialog's process data object and keeps it usable after the project's class loader is
 * replaced. The handle remembers the loader that was current when the data was set up. On getData,
 * if JavaRuntime now reports a different loader, the data is serialized to JSON through the old
 * loader and deserialized into the same-named class from the new loader. setData replaces the
 * object but leaves the remembered loader unchanged.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.process.data.json.serializer.jackson.JacksonSerializer;
import ch.veltavan.util.IvyRuntimeException;

/**
 * A development dialog data handle. It has the logic of data class reloading support.
 */
public class DevDialogDataHandle implements IDialogDataHandle
{

  private Object processData;

  private final JavaRuntime javaRuntime;

  /**
   * Loader that processData's class is assumed to come from; getData compares it by identity with
   * the runtime's current loader.
   */
  private ClassLoader currentClassLoader;

  /**
   * Creates a new development handle.
   * 
   * @param dialogConfig user dialog config
   */
  public DevDialogDataHandle(IUserDialog dialogConfig)
  {
    this(dialogConfig, createProcessData(dialogConfig));
  }

  public DevDialogDataHandle(IUserDialog dialogConfig, Object data)
  {
    processData = data;
    javaRuntime = JavaRuntime.of(dialogConfig.project());
    currentClassLoader = javaRuntime.getClassLoader();
  }
  
  /**
   * Creates a fresh instance of the dialog's IvyScript data class. Any exception is wrapped
   * together with the dialog id.
   */
  static Object createProcessData(IUserDialog userDialog) 
  {
    try
    {
      return userDialog.getIvyScriptDataClass().newInstance();
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Process data creation failed for dialog "+userDialog.getId(), ex);
    }
  }

  @Override
  public Object getData()
  {
    ClassLoader classLoader = javaRuntime.getClassLoader();
    // An identical loader means no reload has happened, so the object is returned unchanged.
    if (currentClassLoader == classLoader)
    {
      return processData;
    }
    try
    {
      // Serializing under the old loader and deserializing under the new one moves the field
      // values across class versions. A null processData fails here and is reported through the
      // IllegalStateException below.
      String content = serialize(processData.getClass(), processData, currentClassLoader);
      Class<?> newClass = classLoader.loadClass(processData.getClass().getName());
      processData = deserialize(newClass, content, classLoader);
      // The loader is updated only after a successful conversion, so a failed conversion is tried
      // again on the next call.
      currentClassLoader = classLoader;
    }
    catch (Exception ex)
    {
      throw new IllegalStateException("Current process data are no longer valid."
              + " Start your process or task again."
              + " This error is likely to occur when a new version of the dialog was deployed,"
              + " while you were working on it.", ex);
    }
    return processData;
  }

  @Override
  public void setData(Object data)
  {
    processData = data;
  }

  private static <T> String serialize(Class<T> type, T value, ClassLoader classLoader)
  {
    if (value == null)
    {
      // Rejects null so that a missing value is never silently written as JSON.
      throw new IllegalStateException("Its not allowed to store a null value.");
    }
    return JacksonSerializer.forType(type) //
            .withContextClassLoader(classLoader) //
            .serialize(value);
  }

  private static <T> T deserialize(Class<T> type, String raw, ClassLoader classLoader)
  {
    if (raw == null)
    {
      return null;
    }
    return JacksonSerializer.forType(type) //
            .withContextClassLoader(classLoader) //
            .deserialize(raw);
  }

}
