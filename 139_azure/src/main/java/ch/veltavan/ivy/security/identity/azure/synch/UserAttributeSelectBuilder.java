/*
 * Builds the comma-separated property list for an Azure user query from the fixed user response
 * keys, the mapping keys, the template attributes and any extra names given at construction.
 * Mapping keys with the extension attribute prefix are not selected one by one; the whole
 * on-premises extension attributes property is selected instead.
 */
package ch.veltavan.ivy.security.identity.azure.synch;

import ch.veltavan.ivy.security.identity.azure.UserResponse;
import ch.veltavan.ivy.security.identity.spi.UserPropertyMapping;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class UserAttributeSelectBuilder
{

  public static final String EXTENSION_ATTRIBUTE = "extensionAttribute";
  public static final String ON_PREMISES_EXTENSION_ATTRIBUTES = "onPremisesExtensionAttributes";
  private final UserPropertyMapping mapping;
  private final UserAttributeTemplate template;
  private final String[] additionalProperties;

  public UserAttributeSelectBuilder(UserPropertyMapping mapping, UserAttributeTemplate template, String... additionalProperties)
  {
    this.mapping = mapping;
    this.template = template;
    this.additionalProperties = additionalProperties;
  }

  /**
   * @return comma separated list of the azure properties to select
   */
  public String get()
  {
    // always fetch the user response property names
    var userProperties = UserResponse.Property.keys();
    // Prefixed keys are dropped here and handled by the check below, which reads the mapping keys
    // a second time.
    var mappingProperties = mapping.mappingKeys()
            .filter(key -> !key.startsWith(EXTENSION_ATTRIBUTE));
    var templateProperties = template.attributes();
    var additional = Arrays.stream(additionalProperties);
    // Streams are joined in source order, blank names are removed and duplicates keep their first
    // position, so user response keys come first.
    var attributes = Stream.of(userProperties, mappingProperties, templateProperties, additional)
      .reduce(Stream::concat)
      .orElseGet(Stream::empty)
      .filter(StringUtils::isNotBlank)
      .distinct()
      .collect(Collectors.joining(","));

    // retrieve onPremisesExtensionAttributes if required
    boolean anyOnPremiseKey = mapping.mappingKeys().anyMatch(key -> key.startsWith(EXTENSION_ATTRIBUTE));
    // For mapping keys mail and extensionAttribute3, only mail joins the list above and
    // onPremisesExtensionAttributes is appended once here.
    if (anyOnPremiseKey)
    {
      attributes += "," + ON_PREMISES_EXTENSION_ATTRIBUTES;
    }
    return attributes;
  }

}
