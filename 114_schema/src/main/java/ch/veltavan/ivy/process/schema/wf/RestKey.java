/*
 * Key names for REST calls, grouped into target and response settings.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface RestKey
{
  /**
   * Keys describing the request target: client, path, parameters, headers and properties.
   */
  public interface Target
  {
    String CLIENT_ID = "clientId";
    String PATH = "path";
    String PARAMETERS = "parameters";
    String HEADERS = "headers";
    String PROPERTIES = "properties";
  }

  /**
   * Keys naming the client and status error handling.
   */
  public interface Response
  {
    String CLIENT_ERROR = "clientError";
    String STATUS_ERROR = "statusError";
  }
}
