/*
 * One prepared call; execute() runs it and may throw any exception.
 */
package ch.veltavan.ivy.webservice.exec;

public interface WebServiceClientCall
{
  public String getFaultString();

  public WebServiceCallResult execute() throws Exception;
}
