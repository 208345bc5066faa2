/*
 * Holds the servlet path segment that getWsdlUri puts directly after the application context path.
 */
package ch.veltavan.ivy.workflow.internal.ws;

public interface WebServiceProcessConstants
{
  String SERVLET_PATH = "ws";
}
