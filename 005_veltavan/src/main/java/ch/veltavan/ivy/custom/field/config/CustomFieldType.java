/*
 * Enumerates custom field value types; fromStringOrDefault matches names ignoring case, so
 * "number" gives NUMBER, and null or unknown input gives STRING.
 */
package ch.veltavan.ivy.custom.field.config;

public enum CustomFieldType {

  STRING, TEXT, NUMBER, TIMESTAMP;
  
  public static CustomFieldType fromStringOrDefault(String typeStr) {
    for (var type : values()) {
      if (type.name().equalsIgnoreCase(typeStr)) {
        return type;
      }
    }
    return CustomFieldType.STRING;
  }
  
}
