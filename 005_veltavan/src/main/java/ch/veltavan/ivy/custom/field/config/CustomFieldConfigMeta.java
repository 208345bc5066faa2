/*
 * Holds the meta data of one custom field in an immutable style: each method that sets a value
 * returns a changed copy and leaves the receiver as it was. Copies come from copy(), which clones
 * the object and gives the clone its own attribute map, so attribute writes on a copy do not reach
 * the original. Equality rests on the name alone, so equals and hashCode ignore label, type,
 * hidden and attributes.
 */
package ch.veltavan.ivy.custom.field.config;

import ch.veltavan.util.IvyRuntimeException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Common meta data for all kinds of custom fields
 */
public class CustomFieldConfigMeta implements Cloneable {

  public static CustomFieldConfigMeta create(String name) {
    return new CustomFieldConfigMeta(name);
  }
  
  private final String name;
  private String label;
  private String description;
  private String category;
  private CustomFieldType type;
  private Boolean hidden;
  /**
   * Keeps insertion order, so attributeNames and toString list attributes in the order they were
   * first added, and re-putting a name keeps its place.
   */
  private Map<String, String> attributes = new LinkedHashMap<>();
  
  private CustomFieldConfigMeta(String name) {
    this.name = name;
  }

  public String name() {
    return name;
  }

  public String label() {
    return label;
  }

  public CustomFieldConfigMeta label(String label) {
    // Callers must use the returned instance, because the receiver keeps its old label; the other
    // setters follow the same pattern.
    var copy = copy();
    copy.label = label;
    return copy;
  }

  public String description() {
    return description;
  }

  public CustomFieldConfigMeta description(String description) {
    var copy = copy();
    copy.description = description;
    return copy;
  }

  public String category() {
    return category;
  }

  public CustomFieldConfigMeta category(String category) {
    var copy = copy();
    copy.category = category;
    return copy;
  }

  public CustomFieldType type() {
    return type;
  }

  public CustomFieldConfigMeta type(CustomFieldType type) {
    var copy = copy();
    copy.type = type;
    return copy;
  }

  public Boolean hidden() {
    return hidden;
  }

  public CustomFieldConfigMeta hidden(Boolean hidden) {
    var copy = copy();
    copy.hidden = hidden;
    return copy;
  }
  
  public String attribute(String name) {
    return attributes.get(name);
  }
  
  public CustomFieldConfigMeta attribute(String name, String value) {
    var copy = copy();
    // An existing name gets its value replaced in the copy only; a null value is still stored as a
    // key, so attributeNames lists it.
    copy.attributes.put(name, value);
    return copy;
  }
  
  public Iterable<String> attributeNames() {
    return attributes.keySet();
  }
  
  private CustomFieldConfigMeta copy() {
    try {
      // Object.clone copies fields shallowly, so without the next line the original and the copy
      // would share one attributes map.
      var copy = (CustomFieldConfigMeta)clone();
      copy.attributes = new LinkedHashMap<>(attributes);
      return copy;
    } catch (CloneNotSupportedException ex) {
      throw new IvyRuntimeException(ex);
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Compares the exact runtime class rather than using instanceof.
    if (obj == null || obj.getClass() != CustomFieldConfigMeta.class) {
      return false;
    }
    
    CustomFieldConfigMeta other = (CustomFieldConfigMeta)obj;
    return Objects.equals(this.name(), other.name());
  }
    
  @Override
  public int hashCode() {
    return this.name().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(256);
    builder.append("CustomFieldConfigMeta [");
      builder.append("name=");
      builder.append(name());
      builder.append(", label=");
      builder.append(label());
      builder.append(", description=");
      builder.append(description());
      builder.append(", category=");
      builder.append(category());
      builder.append(", type=");
      builder.append(type());
      builder.append(", hidden=");
      builder.append(hidden());
      // Attributes follow the fixed fields as name=value pairs, for example ", color=red".
      for (String attName : attributeNames()) {
        builder.append(", ");
        builder.append(attName);
        builder.append("=");
        builder.append(attribute(attName));
      }
    builder.append("]");
    return builder.toString();
  }
  
  
}
