/*
 * Wraps one Graph user JSON object and reads string fields from it, returning null for absent or
 * JSON-null fields. Fixed fields go through the Property enum, whose keys() stream lists their
 * names. Any other attribute is read by name, and names starting with extensionAttribute are
 * looked up in the nested onPremisesExtensionAttributes object.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.stream.Stream;

public record UserResponse(JsonNode node) {

  public enum Property {
    USER_PRINCIPAL_NAME("userPrincipalName"),
    NAME("name"),
    ID("id"),
    DISPLAY_NAME("displayName"),
    MAIL("mail")
    ;
    private final String key;

    private Property(String key) {
      this.key = key;
    }

    /**
     * Streams the JSON keys in declaration order.
     */
    public static Stream<String> keys() {
      return Arrays.stream(Property.values()).map(p -> p.key);
    }
  }

  String userPrincipalName() {
    return value(Property.USER_PRINCIPAL_NAME);
  }

  String id() {
    return value(Property.ID);
  }

  String mail() {
    return value(Property.MAIL);
  }

  String displayName() {
    return value(Property.DISPLAY_NAME);
  }

  String property(String name) {
    // E.g. extensionAttribute3 is read from onPremisesExtensionAttributes.extensionAttribute3, not
    // from the top level.
    if (name.startsWith("extensionAttribute")) {
      return extensionAttribute(name);
    }
    return value(name);
  }

  String value(Property property) {
    return value(property.key);
  }

  public String value(String name) {
    if (!node.has(name)) {
      return null;
    }
    JsonNode value = node.get(name);
    if (value.isNull()) {
      return null;
    }
    // asText turns numbers and booleans into text, while objects and arrays give an empty string.
    return value.asText();
  }

  private String extensionAttribute(String name) {
    JsonNode subNode = node.get("onPremisesExtensionAttributes");
    if (subNode == null) {
      return null;
    }
    JsonNode value = subNode.get(name);
    if (value == null || value.isNull()) {
      return null;
    }
    return value.asText();
  }
}
