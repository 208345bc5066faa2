package ch.veltavan.ivy.java;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.application.loader.IProjectClassLoaderHolder;
import ch.veltavan.ivy.application.restricted.loader.ClassLoaderServiceImpl;
import ch.veltavan.ivy.java.internal.ClassLoaderHolder;

import net.engio.mbassy.listener.Handler;

/**
 * A variable that is associated with a class loader. Can be used the same way as a {@link ClassLoaderLocal}.<br>
 * This variable assumes that classes of different projects are never classes from the same classloader.
 */
public class ClassLoaderLocalVariable<T> {
  
  /**
   * Both fields are read and written under this object's monitor through the synchronized methods.
   */
  private T value;
  private ClassLoaderHolder classLoaderHolder;
  
  public static <T> ClassLoaderLocalVariable<T> create() {
    return new ClassLoaderLocalVariable<>();
  }
  
  public synchronized T get() {
    return value;
  }

  /**
   * The order matters. The old value is cleared and unsubscribed first. Then a holder is bound
   * from the first non-null value. Only then is the new value stored and subscribed.
   */
  public synchronized void set(T value) {
    removeOldValue();
    ensureClassLoaderHolder(value);
    setNewValue(value);
  }
  
  /**
   * The holder is bound only once, from the first non-null value. Later values keep that binding
   * unless forClassLoaderHolder replaces it.
   */
  private void ensureClassLoaderHolder(T val) {
    if (classLoaderHolder == null && val != null) {
      classLoaderHolder = classLoaderHolderFor(val);
    }
  }
  
  /**
   * @param holder the {@link IClassLoaderHolder} to bind to. Only used if it is a
   *    {@link ClassLoaderHolder}, otherwise the current binding is kept.
   * @return the variable
   */
  public synchronized ClassLoaderLocalVariable<T> forClassLoaderHolder(IClassLoaderHolder holder) {
    if (holder instanceof ClassLoaderHolder clh) {
      classLoaderHolder = clh;
    }
    return this;
  }
  
  /**
   * When a class loader of the bound project is deprecated, the value is cleared and the variable
   * stops listening, so it no longer references objects of that loader.
   */
  @Handler
  public synchronized void classLoaderDeprecated(ClassLoaderDeprecationEvent event) {
    if (!event.project().equals(classLoaderHolder.project())) {
      return;
    }
    value = null;
    EventBus.instance().unsubscribe(this);
  }
  
  private void removeOldValue() {
    if (value == null) {
      return;
    }
    value = null;
    EventBus.instance().unsubscribe(this);
  }

  private void setNewValue(T value) {
    if (value != null) {
      // A value whose class loader is already deprecated is not stored. The variable then stays
      // null and unsubscribed.
      if (ClassLoaderService.hasDeprecatedClassLoader(value)) {
        return;
      }
      EventBus.instance().subscribe(this);
    }
    this.value = value;
  }
  
  private static ClassLoaderHolder classLoaderHolderFor(Object instance) {
    ClassLoader classLoader = getClassLoader(instance);
    IProjectClassLoaderHolder holder = ClassLoaderServiceImpl.holder(classLoader);
    if (holder instanceof ClassLoaderHolder clh) {
      return clh;
    }
    // Thrown when the value's class loader has no project ClassLoaderHolder.
    throw new IllegalStateException("To set a class loader local value, "
            + "the class of the value must loaded by a IvyProjectClassLoader. "
            + "Otherwise the class loader local variable makes no sense.");
  }
  
  private static ClassLoader getClassLoader(Object instance) {
    // For a Class value, that class's own loader is used rather than the loader of
    // java.lang.Class.
    if (instance instanceof Class<?> clazz) {
      return clazz.getClassLoader();
    }
    return instance.getClass().getClassLoader();
  }
}
