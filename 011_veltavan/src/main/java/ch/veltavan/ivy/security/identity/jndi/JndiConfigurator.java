/*
 * Connects the LDAP identity configuration to the configurator framework: analysis runs
 * ConfigurationAnalyzer on the given config, and configYaml returns the URL passed to the
 * constructor.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.configuration.configurator.Config;
import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;

import java.net.URL;
import java.util.List;

public class JndiConfigurator implements Configurator {

  private final URL resource;

  public JndiConfigurator(URL resource) {
    this.resource = resource;
  }

  @Override
  public List<String> analyze(Config config) {
    // The cast throws ClassCastException unless config is an IdpConfig.
    return new ConfigurationAnalyzer(new JndiSecuritySystemConfig((IdpConfig) config)).analyze();
  }

  @Override
  public URL configYaml() {
    return resource;
  }

}
