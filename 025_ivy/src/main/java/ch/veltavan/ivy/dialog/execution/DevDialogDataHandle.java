/*
 * Keeps a dialog's process data object together with the class loader it was created under, and on
 * each read compares that loader with the project's current one. When they differ, the object is
 * written to JSON using the old loader and read back as the same-named class from the new loader,
 * and both fields are replaced. setData swaps the object but leaves the recorded loader as it is.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.data.json.serializer.jackson.JacksonSerializer;
import ch.veltavan.util.IvyRuntimeException;

/**
 * A dialog data handle which sits between the thread local class loader and the dialog process data
 * instance. Because the dialog might be opened in one designer version, but continued in next, the current
 * process data instance has to be serialized and loaded into a freshly loaded dialog process data instance
 * class.
 *
 */
public class DevDialogDataHandle implements IDialogDataHandle
{
  private Object processData;
  private final IJavaConfiguration javaConfiguration;
  /**
   * Changes only in getData, after a successful migration.
   */
  private ClassLoader currentClassLoader;

  public DevDialogDataHandle(IUserDialog dialogConfig)
  {
    this(dialogConfig, createProcessData(dialogConfig));
  }

  public DevDialogDataHandle(IUserDialog dialogConfig, Object data)
  {
    processData = data;
    javaConfiguration = IJavaConfiguration.of(dialogConfig.project());
    currentClassLoader = javaConfiguration.getClassLoader();
  }

  static Object createProcessData(IUserDialog userDialog)
  {
    try
    {
      // Uses the script data class's no-argument constructor; any failure is wrapped with the
      // dialog id.
      return userDialog.getIvyScriptDataClass().newInstance();
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException("Process data creation failed for dialog " + userDialog.getId(), ex);
    }
  }

  @Override
  public Object getData()
  {
    ClassLoader classLoader = javaConfiguration.getClassLoader();
    // Reference comparison: the same loader instance means the held object's class is still
    // current, so no copy is made.
    if (currentClassLoader == classLoader)
    {
      return processData;
    }
    else
    {
      try
      {
        @SuppressWarnings("unchecked")
        Class<Object> oldClass = (Class<Object>) processData.getClass();
        // A null processData throws here at getClass, and the catch below turns that into the
        // IllegalStateException.
        String content = serialize(oldClass, processData, currentClassLoader);

        @SuppressWarnings("unchecked")
        Class<Object> newClass = (Class<Object>) classLoader.loadClass(processData.getClass().getName());
        processData = deserialize(newClass, content, classLoader);
        // Set only after deserialization succeeds, so a failed migration keeps the old data and
        // loader and the next call tries again.
        currentClassLoader = classLoader;
      }
      catch (Exception ex)
      {
        throw new IllegalStateException("Current process data are no longer valid. Start your process or task "
            + "again. This error is likely to occur when a new version of the dialog was deployed, while you "
            + "were working on it.", ex);
      }
      return processData;
    }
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
      throw new IllegalStateException("Its not allowed to store a null value.");
    }
    return JacksonSerializer
            .forType(type)
            .withContextClassLoader(classLoader)
            .serialize(value);
  }

  @SuppressWarnings("unchecked")
  private static <T> T deserialize(Class<T> type, String raw, ClassLoader classLoader)
  {
    if (raw == null)
    {
      return null;
    }
    return JacksonSerializer
            .forType(type)
            .withContextClassLoader(classLoader)
            .deserialize(raw);
  }
}
