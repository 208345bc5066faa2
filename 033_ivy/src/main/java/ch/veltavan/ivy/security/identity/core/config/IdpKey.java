/*
 * Key segments for storing an identity provider's name and settings.
 */
package ch.veltavan.ivy.security.identity.core.config;

public interface IdpKey {

  String IDENTITY_PROVIDER = "IdentityProvider";

  String IDP_NAME = "Name";
  String IDP_CONFIG = "Config";
}
