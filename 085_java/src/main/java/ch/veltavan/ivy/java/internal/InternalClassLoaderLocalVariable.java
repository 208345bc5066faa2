/*
 * Holds one value tied to the IvyProjectClassLoader that loaded it. Setting a value unregisters
 * this holder from the old value's loader and registers it with the new one. classLoaderDepricated
 * then drops the value, and every access synchronizes on the holder.
 */
package ch.veltavan.ivy.java.internal;

public class InternalClassLoaderLocalVariable<T>
{
  private T value;
  
  public synchronized T get()
  {
    return value;
  }

  public synchronized void set(T value)
  {
    removeOldValue();
    setNewValue(value);
    
  }
  
  synchronized void classLoaderDepricated()
  {
    this.value = null;
  }

  private void removeOldValue()
  {
    if (value == null)
    {
      return;
    }
    getIvyProjectClassLoader(value).removeClassLoaderLocalVariableListeners(this);
  }
  
  private void setNewValue(T value)
  {
    if (value != null)
    {
      // When the loader reports that it is not active, the holder is left empty rather than
      // keeping a value that nothing would clear.
      boolean isActive = getIvyProjectClassLoader(value).addClassLoaderLocalVariableListeners(this);
      if (!isActive)
      {
        this.value = null;
        return;
      }
    }
    this.value = value;    
  }
  
  private IvyProjectClassLoader getIvyProjectClassLoader(T instance)
  {
    if (instance == null)
    {
      throw new IllegalArgumentException("Value must not be null");
    }
    ClassLoader classLoader = getClassLoader(instance);
    if (!(classLoader instanceof IvyProjectClassLoader))
    {
      // The value must come from an IvyProjectClassLoader; values from a system or other loader
      // are rejected when set.
      throw new IllegalStateException("To set a class loader local value, the class of the value " +
          "must loaded by a IvyProjectClassLoader. Otherwise the class loader local variable makes no sense.");
    }
    return (IvyProjectClassLoader)classLoader;
  }
  
  private ClassLoader getClassLoader(T instance)
  {
    // A Class value is tied to the loader that defined that class, not to the loader of
    // java.lang.Class itself.
    if (instance instanceof Class)
    {
      return ((Class<?>) instance).getClassLoader();
    }
    else
    {
      return instance.getClass().getClassLoader();
    }
  }
}
