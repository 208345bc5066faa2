/*
 * Builds one inbound and one outbound logging interceptor around the runtime logger, and attaches
 * them to or detaches them from a CXF endpoint. The outbound interceptor serves both normal and
 * fault output.
 */
package ch.veltavan.ivy.webservice.process.internal.log;

import ch.veltavan.log.Logger;

import org.apache.cxf.endpoint.Endpoint;

public class LogInterceptors
{
  private final RuntimeLogInInterceptor logInInterceptor;
  private final RuntimeLogOutInterceptor logOutInterceptor;
  
  public LogInterceptors(Logger runtimeLogger)
  {
    logInInterceptor = new RuntimeLogInInterceptor(runtimeLogger);
    logOutInterceptor = new RuntimeLogOutInterceptor(runtimeLogger);
  }
  
  public void install(Endpoint point)
  {
    point.getInInterceptors().add(logInInterceptor);
    point.getOutInterceptors().add(logOutInterceptor);
    // The same outbound instance also logs fault responses.
    point.getOutFaultInterceptors().add(logOutInterceptor);
  }
  
  public void uninstall(Endpoint point)
  {
    // Removal finds the instances made in the constructor, so uninstall must be called on the
    // object that did the install.
    point.getInInterceptors().remove(logInInterceptor);
    point.getOutInterceptors().remove(logOutInterceptor);
    point.getOutFaultInterceptors().remove(logOutInterceptor);
  }
}
