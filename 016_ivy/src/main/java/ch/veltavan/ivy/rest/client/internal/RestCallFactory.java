/*
 * Links a Jersey client configuration to the web service that owns it, so requests that did not
 * create a call explicitly still get one from their own configuration.
 */
package ch.veltavan.ivy.rest.client.internal;

import javax.ws.rs.client.ClientRequestContext;

import org.glassfish.jersey.client.ClientConfig;

final class RestCallFactory
{

  private static final String PROPERTY_NAME = RestCallFactory.class.getName();
  private final ExternalRestWebService restService;

  RestCallFactory(ExternalRestWebService restService)
  {
    this.restService = restService;
  }

  static ClientConfig register(ClientConfig config, RestCallFactory factory)
  {
    return config.property(PROPERTY_NAME, factory);
  }

  static ExternalRestWebServiceCall create(ClientRequestContext requestContext)
  {
    // The factory is read back from the request's configuration, where register stored it under
    // the class name.
    RestCallFactory factory = (RestCallFactory) requestContext.getConfiguration().getProperty(PROPERTY_NAME);
    return factory.create();
  }

  private ExternalRestWebServiceCall create()
  {
    return restService.createCall();
  }
}
