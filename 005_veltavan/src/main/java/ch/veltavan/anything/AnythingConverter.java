package ch.veltavan.anything;

import ch.veltavan.util.NestedProperties;

/**
 * Converts an {@link Anything} into other forms.
 */
public final class AnythingConverter {
  private AnythingConverter() {
  }

  /**
   * Converts the named slots of an Anything into properties: a slot holding a vector becomes nested
   * properties, any other slot its text. Unnamed entries and slots holding nothing are left out.
   */
  public static NestedProperties toNestedProperties(Anything anything) {
    NestedProperties properties = new NestedProperties();
    if (anything == null) {
      return properties;
    }
    for (String key : anything.keys()) {
      Anything value = anything.safeGet(key);
      if (value.getType() == Anything.ValueType.VECTOR) {
        properties.put(key, toNestedProperties(value));
      }
      else if (!value.isNull()) {
        properties.setProperty(key, value.asString(""));
      }
    }
    return properties;
  }
}
