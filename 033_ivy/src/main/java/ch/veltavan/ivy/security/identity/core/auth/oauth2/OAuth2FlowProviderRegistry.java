/*
 * Looks up OAuth2 flow providers registered as extensions, either all of them or one by id.
 */
package ch.veltavan.ivy.security.identity.core.auth.oauth2;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class OAuth2FlowProviderRegistry {

  /**
   * Objects.equals lets a null authId match a provider whose id is null; the first match in
   * extension order wins.
   */
  public static Optional<OAuth2FlowProvider> findId(String authId) {
    return all().stream().filter(provider -> Objects.equals(provider.id(), authId)).findFirst();
  }

  public static List<OAuth2FlowProvider> all() {
    return IIvyExtensionPointManager.instance().getExtensions(OAuth2FlowProvider.class);
  }

}
