/*
 * REST client configuration for a single environment, linked back to a default configuration.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

public interface IEnvironmentRestClientConfig extends IRestClientConfig {

  String getEnvironment();
  
  IDefaultRestClientConfig getDefaultConfiguration();
  
}
