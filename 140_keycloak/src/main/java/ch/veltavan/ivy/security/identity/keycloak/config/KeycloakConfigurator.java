/*
 * Points the Configurator at keycloak-reference.yaml, resolved from this class's package on the
 * classpath; a missing resource yields null.
 */
package ch.veltavan.ivy.security.identity.keycloak.config;

import ch.veltavan.ivy.configuration.configurator.Configurator;

import java.net.URL;

public class KeycloakConfigurator implements Configurator {

  @Override
  public URL configYaml() {
    return KeycloakConfigurator.class.getResource("keycloak-reference.yaml");
  }
}
