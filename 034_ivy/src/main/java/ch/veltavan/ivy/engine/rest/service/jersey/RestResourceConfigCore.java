/*
 * Builds the Jersey configuration for a security context's core REST servlet. It bridges Guice
 * into HK2 and registers the request scope binder and the shared core classes. The
 * security-context resources are added only when REST.Servlet.API is enabled. The context name,
 * read from a servlet context attribute, doubles as the application name.
 */
package ch.veltavan.ivy.engine.rest.service.jersey;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.rest.service.Context;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.jersey.server.ResourceConfig;

public class RestResourceConfigCore extends ResourceConfig
{
  private final String securityContextName;

	@Inject
	public RestResourceConfigCore(ServiceLocator serviceLocator)
	{
    ServletContext servletContext = serviceLocator.getService(ServletContext.class);
    securityContextName = (String) servletContext.getAttribute("ch.veltavan.ivy.security.ISecurityContext.Name");

		// glue to let guice classes work well within jersey
		GuiceInjectorBridge.addToLocator(serviceLocator);
		register (new IvyRestRequestScope.Binder());
		registerClasses(RestCoreClasses.JAX_RS_CLASSES);
		if (isCoreApiEnabled())
		{
		  // Only the exact name "system" marks the system context; a null name yields false.
		  var isSystemSecurityContext = "system".equals(securityContextName);
      registerClasses(RestResourcesProvider.allForSecurityContext(new Context(securityContextName, isSystemSecurityContext)));
		}
	}

	private boolean isCoreApiEnabled()
	{
    return IConfiguration.instance().getOrDefault("REST.Servlet.API", boolean.class);
  }

  @Override
  public String getApplicationName()
  {
    return securityContextName;
  }
}
