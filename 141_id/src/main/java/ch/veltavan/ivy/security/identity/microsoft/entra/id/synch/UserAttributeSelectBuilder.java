/*
 * Builds the comma-separated attribute list for Graph user queries. It combines the fixed
 * UserResponse keys, the mapping keys, the template attributes and any extra names, then drops
 * blanks and removes duplicates in first-seen order.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id.synch;

import ch.veltavan.ivy.security.identity.microsoft.entra.id.UserResponse;
import ch.veltavan.ivy.security.identity.spi.UserPropertyMapping;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class UserAttributeSelectBuilder {

  public static final String EXTENSION_ATTRIBUTE = "extensionAttribute";
  public static final String ON_PREMISES_EXTENSION_ATTRIBUTES = "onPremisesExtensionAttributes";
  private final UserPropertyMapping mapping;
  private final UserAttributeTemplate template;
  private final String[] additionalProperties;

  public UserAttributeSelectBuilder(UserPropertyMapping mapping, UserAttributeTemplate template, String... additionalProperties) {
    this.mapping = mapping;
    this.template = template;
    this.additionalProperties = additionalProperties;
  }

  public String get() {
    var responseKeys = UserResponse.Property.keys();
    // mappingKeys is called twice in this method, so it must return a fresh stream on each call,
    // because a Java stream cannot be consumed twice.
    var mappingKeys = mapping.mappingKeys().filter(key -> !key.startsWith(EXTENSION_ATTRIBUTE));
    var templateAttributes = template.attributes();
    var extraProperties = Arrays.stream(additionalProperties);
    // Example: if the template is "givenName surname" and a mapping key is also givenName,
    // givenName appears only once, at its first position.
    var select = Stream.of(responseKeys, mappingKeys, templateAttributes, extraProperties)
            .reduce(Stream::concat)
            .orElseGet(Stream::empty)
            .filter(StringUtils::isNotBlank)
            .distinct()
            .collect(Collectors.joining(","));
    // extension attributes are only selectable through their container attribute
    var hasExtensionAttribute = mapping.mappingKeys().anyMatch(key -> key.startsWith(EXTENSION_ATTRIBUTE));
    if (hasExtensionAttribute) {
      // Appended after deduplication, just once however many extension attributes are mapped. For
      // example, extensionAttribute1 and extensionAttribute5 add a single
      // ",onPremisesExtensionAttributes".
      select += "," + ON_PREMISES_EXTENSION_ATTRIBUTES;
    }
    return select;
  }
}
