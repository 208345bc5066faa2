/*
 * Supplies the reference YAML for this provider's configuration, resolved as a classpath resource
 * relative to this class's package.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id.config;

import ch.veltavan.ivy.configuration.configurator.Configurator;

import java.net.URL;

public class EntraIdConfigurator implements Configurator {

  @Override
  public URL configYaml() {
    return EntraIdConfigurator.class.getResource("microsoft-entra-id-reference.yaml");
  }
}
