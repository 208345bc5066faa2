/*
 * Holds a space-separated list of user attribute names and turns it into one user's values, joined
 * by spaces.
 */
package ch.veltavan.ivy.security.identity.azure.synch;

import ch.veltavan.ivy.security.identity.azure.UserResponse;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UserAttributeTemplate
{
  private final String template;

  public UserAttributeTemplate(String template)
  {
    this.template = template;
  }

  public Stream<String> attributes()
  {
    return Arrays.stream(template.split(" "));
  }

  public String resolve(UserResponse user)
  {
    // Attributes whose value is null are skipped, so a template givenName surname with no surname
    // yields only the given name.
    return attributes()
            .map(a -> user.value(a))
            .filter(Objects::nonNull)
            .collect(Collectors.joining(" "));
  }

}
