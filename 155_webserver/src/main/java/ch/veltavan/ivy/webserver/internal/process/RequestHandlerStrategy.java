/*
 * Contract for extension-selected handlers: canHandle picks the handler, then process writes the
 * response.
 */
package ch.veltavan.ivy.webserver.internal.process;

import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.webserver.internal.IvyRequest;

import javax.servlet.http.HttpServletResponse;

interface RequestHandlerStrategy
{
  boolean canHandle(RequestExtension extension);
  
  void process(IvyRequest request, HttpServletResponse response) throws Exception;
}
