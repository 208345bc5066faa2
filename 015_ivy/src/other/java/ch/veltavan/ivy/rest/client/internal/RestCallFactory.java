/*
 * Recreates a call when a request reaches Jersey without a call parked on the thread. The factory
 * is stored as a configuration property and builds calls through its ExternalRestWebService.
 */
package ch.veltavan.ivy.rest.client.internal;

import javax.ws.rs.client.ClientRequestContext;

final class RestCallFactory
{
  static final String PROPERTY_NAME = RestCallFactory.class.getName();
  private final ExternalRestWebService restService;

  RestCallFactory(ExternalRestWebService restService)
  {
    this.restService = restService;
  }
  
  static ExternalRestWebServiceCall create(ClientRequestContext requestContext)
  {
    // The property is looked up under this class's name on the client configuration.
    RestCallFactory factory = (RestCallFactory) requestContext.getConfiguration().getProperty(PROPERTY_NAME);
    return factory.create();
  }

  private ExternalRestWebServiceCall create()
  {
    return restService.createCall();
  }
}
