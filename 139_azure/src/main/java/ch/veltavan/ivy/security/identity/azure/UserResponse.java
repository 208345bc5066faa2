/*
 * Wraps one user JSON object from a Graph response and reads its attributes as strings by key. The
 * typed accessors pass a Property constant's key to value(String), which returns null when the
 * field is absent or JSON null. property() sends names starting with "extensionAttribute" to the
 * nested onPremisesExtensionAttributes object and all other names to the top level.
 */
package ch.veltavan.ivy.security.identity.azure;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.stream.Stream;

public record UserResponse(JsonNode node) {

  public enum Property {

    USER_PRINCIPAL_NAME("userPrincipalName"),
    NAME("name"),
    ID("id"),
    DISPLAY_NAME("displayName"),
    MAIL("mail");

    private String key;

    private Property(String key) {
      this.key = key;
    }

    /**
     * Streams the JSON key of each constant in declaration order, starting with
     * "userPrincipalName".
     */
    public static Stream<String> keys() {
      return Arrays.stream(values()).map(p -> p.key);
    }
  }

  String userPrincipalName() {
    return this.value(Property.USER_PRINCIPAL_NAME);
  }

  String id() {
    return this.value(Property.ID);
  }

  String mail() {
    return this.value(Property.MAIL);
  }

  String displayName() {
    return this.value(Property.DISPLAY_NAME);
  }

  String property(String name) {
    // For example, "extensionAttribute3" is read from
    // onPremisesExtensionAttributes.extensionAttribute3 and not from the top level.
    if (name.startsWith("extensionAttribute")) {
      return this.extensionAttribute(name);
    }
    return value(name);
  }

  String value(Property property) {
    return this.value(property.key);
  }

  public String value(String name) {
    if (!this.node.has(name)) {
      return null;
    }
    JsonNode value = this.node.get(name);
    if (value.isNull()) {
      return null;
    }
    // asText turns non-text nodes such as numbers or booleans into their text form.
    return value.asText();
  }

  private String extensionAttribute(String name) {
    var subNode = this.node.get("onPremisesExtensionAttributes");
    if (subNode == null) {
      return null;
    }
    var value = subNode.get(name);
    if (value == null || value.isNull()) {
      return null;
    }
    return value.asText();
  }
}
