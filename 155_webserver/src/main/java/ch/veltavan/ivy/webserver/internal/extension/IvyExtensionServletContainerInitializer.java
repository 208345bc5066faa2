/*
 * Hands the starting ServletContext to every ServletContextStartupListener the extension point
 * manager returns, when the servlet container starts; the set of classes the container passes in
 * is not used.
 */
package ch.veltavan.ivy.webserver.internal.extension;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.webserver.extension.ServletContextStartupListener;

import java.util.Set;

import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Calls all {@link ServletContextStartupListener} extension points when
 * the servlet container starts.
 */
public class IvyExtensionServletContainerInitializer implements ServletContainerInitializer
{

  @Override
  public void onStartup(Set<Class<?>> classes, ServletContext ctx) throws ServletException
  {
    // Listeners run in the order the manager returns them, and an exception from one stops the
    // ones after it.
    IIvyExtensionPointManager.instance()
            .getExtensions(ServletContextStartupListener.class)
            .forEach(l -> l.onStartup(ctx));
  }

}
