/*
 * Editable contract for a default REST client configuration. It adds setters for name and
 * description, and methods to create, find, remove and list the per-environment configurations,
 * which are mapped by string key.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import java.util.Map;

public interface IDefaultRestClientConfig extends IRestClientConfig {

  void setName(String name);
  
  void setDescription(String description);
  
  IEnvironmentRestClientConfig createEnvironmentConfiguration(String environment);
  
  IEnvironmentRestClientConfig findEnvironmentConfiguration(String environment);
  
  void removeEnvironmentConfiguration(IEnvironmentRestClientConfig config);
  
  Map<String, IEnvironmentRestClientConfig> getEnvironmentConfigurations();
  
}
