/*
 * Hooks the extension point mechanism into servlet container start. The classes set is ignored,
 * and each ServletContextStartupListener extension receives the servlet context.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.webserver.extension.ServletContextStartupListener;

import java.util.Set;

import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Calls all registered {@link ServletContextStartupListener} extensions when the servlet container starts.
 */
public class IvyExtensionServletContainerInitializer implements ServletContainerInitializer {

  @Override
  public void onStartup(Set<Class<?>> classes, ServletContext ctx) throws ServletException {
    // A listener that throws ends the loop, so later listeners are not called.
    IIvyExtensionPointManager.instance()
    .getExtensionsSilent(ServletContextStartupListener.class)
    .forEach(l -> l.onStartup(ctx));
  }
  
}
