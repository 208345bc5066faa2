/*
 * Holds a space-separated list of user attribute names. It resolves them against a user by joining
 * the non-null values with single spaces.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id.synch;

import ch.veltavan.ivy.security.identity.microsoft.entra.id.UserResponse;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UserAttributeTemplate {

  private final String template;

  public UserAttributeTemplate(String template) {
    this.template = template;
  }

  public Stream<String> attributes() {
    // split drops trailing empty strings, so a template of a single space yields no attributes and
    // resolve returns an empty string.
    return Arrays.stream(template.split(" "));
  }

  /**
   * Example: for "givenName surname" with no surname, the result is just the given name, with no
   * trailing space.
   */
  public String resolve(UserResponse user) {
    return attributes()
            .map(v -> user.value(v))
            .filter(Objects::nonNull)
            .collect(Collectors.joining(" "));
  }
}
