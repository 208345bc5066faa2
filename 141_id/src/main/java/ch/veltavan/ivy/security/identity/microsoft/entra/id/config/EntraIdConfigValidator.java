/*
 * Checks an identity provider configuration before use. The tenant and client IDs must parse as
 * UUIDs, and the client secret must not be blank. Each failed check throws
 * IllegalArgumentException naming the key, and the checks run in the order tenant, client, secret.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id.config;

import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.CLIENT_ID;
import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.CLIENT_SECRET;
import static ch.veltavan.ivy.security.identity.microsoft.entra.id.config.EntraIdIdentityKeys.TENANT_ID;

import ch.veltavan.ivy.security.identity.core.config.IdpConfig;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class EntraIdConfigValidator {

  public static void check(IdpConfig config) {
    isUUID(config, TENANT_ID);
    isUUID(config, CLIENT_ID);
    if (StringUtils.isBlank(config.property(CLIENT_SECRET))) {
      throw new IllegalArgumentException(CLIENT_SECRET + " property not found in config");
    }
  }

  /**
   * Only whether the value parses matters, so the parsed UUID is discarded. A malformed string is
   * rethrown with the key name, and the parse error is kept as the cause.
   */
  private static void isUUID(IdpConfig config, String name) {
    try {
      UUID.fromString(config.property(name));
    } catch (IllegalArgumentException ex) {
      throw new IllegalArgumentException(name + " has invalid UUID string: ", ex);
    }
  }
}
