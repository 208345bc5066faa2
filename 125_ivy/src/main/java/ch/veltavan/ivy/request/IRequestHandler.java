package ch.veltavan.ivy.request;

/**
 * Handles requests and writes their responses.
 */
public interface IRequestHandler
{
  /**
   * @param request the request to handle
   * @param response the response to write
   * @throws RequestException if the request fails
   */
  void handleRequest(IRequest request, IResponse response) throws RequestException;
}
