/*
 * Remembers objects created on demand for null bean properties, keyed by the owning bean and
 * property name, so repeated reads of the same missing property return the same instance. The map
 * works in both directions: removeInstance finds which bean property an instance was created for,
 * so it can be written back to its parent later.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el.resolver;

import ch.veltavan.log.Logger;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class AutoInitBeanPropertyContext {
  private static final Logger LOGGER = Logger.getClassLogger(AutoInitBeanPropertyContext.class);

  /**
   * Both sides compare the bean and the created instance by identity; being a bidi map, it keeps
   * one key per instance.
   */
  private final BidiMap<AutoInitPropertyKey, IdentityInstanceHolder> autoInitProperties = new DualHashBidiMap<>();

  public Object getOrAutoInitProperty(Object base, Object property, Class<?> type) {
    AutoInitPropertyKey key = AutoInitPropertyKey.of(base, property);
    // A holder, not its content, marks a cached entry, so a cached null from a failed creation is
    // returned without retrying.
    IdentityInstanceHolder holder = autoInitProperties.get(key);
    if (holder != null) {
      return holder.instance;
    }
    Object autoInitPropertyValue = autoInitPropertyValue(type,base, property);
    autoInitProperties.put(key, IdentityInstanceHolder.of(autoInitPropertyValue));
    return autoInitPropertyValue;
  }

  private static Object autoInitPropertyValue(Class<?> type, Object base, Object property) {
    try {
      // Needs a no-argument constructor; any failure, including Errors, is logged and yields null,
      // which is then cached for this key.
      return type.getDeclaredConstructor().newInstance();
    } catch (Throwable th) {
      String message = "Could not auto init property ''{0}'' with type ''{1}'' on object ''{2}''";
      LOGGER.warn(message, th, property, type.getName(), base);
      return null;
    }
  }

  public void remove(Object base, Object property) {
    if (autoInitProperties.isEmpty()) {
      return;
    }
    autoInitProperties.remove(AutoInitPropertyKey.of(base, property));
  }

  public AutoInitPropertyKey removeInstance(Object instance) {
    if (autoInitProperties.isEmpty()) {
      return null;
    }
    // Finds the entry by identity of the instance and returns the key it was cached under, or null
    // when it was not created here.
    return autoInitProperties.removeValue(IdentityInstanceHolder.of(instance));
  }

  private static final class IdentityInstanceHolder {

    private final Object instance;

    private static IdentityInstanceHolder of(Object instance) {
      return new IdentityInstanceHolder(instance);
    }

    private IdentityInstanceHolder(Object instance) {
      this.instance = instance;
    }

    @Override
    public int hashCode() {
      // Identity hash and == comparison keep distinct instances apart even when their own equals
      // calls them equal.
      return System.identityHashCode(instance);
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof IdentityInstanceHolder)) {
        return false;
      }
      if (instance == ((IdentityInstanceHolder) obj).instance) {
        return true;
      }
      return false;
    }
  }

}
