/*
 * Holds a client's configuration and creates calls from per-call settings.
 */
package ch.veltavan.ivy.webservice.exec;

public interface WebServiceClient
{
  public WebServiceClientConfig getWebServiceClientConfig();

  public WebServiceClientCall createCall(WebServiceClientCallConfig callConfig);
}
