/*
 * Key of an auto-initialized property: the bean is compared by identity and the property by
 * equals.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el.resolver;

public final class AutoInitPropertyKey {

  private final Object base;
  private final Object property;

  public static AutoInitPropertyKey of(Object base, Object property) {
    return new AutoInitPropertyKey(base, property);
  }

  private AutoInitPropertyKey(Object base, Object property) {
    this.base = base;
    this.property = property;
  }

  public Object getBase() {
    return base;
  }

  public Object getProperty() {
    return property;
  }

  @Override
  public int hashCode() {
    // Property must not be null. Two distinct beans that are equal by equals still give two
    // different keys.
    return System.identityHashCode(base) + property.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof AutoInitPropertyKey other) {
      if (base != other.base) {
        return false;
      }
      return property.equals(other.property);
    }
    return false;
  }

}
