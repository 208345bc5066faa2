/*
 * Resolves the application this web context serves and runs the rest of the chain inside an
 * ApplicationContext for it. The name is read from the ServletContext once at init, and the
 * application is fetched from the injected repository on each request. The result is stored in the
 * HttpRequestContext as IApplication, so later filters can derive the security and workflow
 * contexts from it.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import jakarta.inject.Inject;

import javax.servlet.DispatcherType;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public class ApplicationFilter extends AbstractFilter
{
  static
  {
    // Registered once when the class loads, so that ISecurityContext and IWorkflowContext
    // requested from the request context are computed from the stored IApplication.
    HttpRequestContext.registerMapping(IApplication.class, ISecurityContext.class,
            IApplication::getSecurityContext);

    HttpRequestContext.registerMapping(IApplication.class, IWorkflowContext.class,
            app -> IWorkflowContext.of(app.getSecurityContext()));
  }

  @Inject
  private IApplicationRepository apps;

  private String appName;

  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // Null when the servlet context carries no application name; getApplication then rejects every
    // request with a bad request.
    appName = IWebServer.getIvyAppName(filterConfig.getServletContext());
    super.init(filterConfig);
  }

  @Override
  protected final void doFilter(HttpRequestContext context, FilterChain chain) throws Exception
  {
    var app = getApplication(context);
    context.set(IApplication.class, app);
    new ApplicationContext(app).executeInContext(chain::next);
  }

  protected IApplication getApplication(HttpRequestContext context) throws RequestException
  {
    if (appName == null)
    {
      throw RequestExceptionBuilder.badRequest()
              .message("Application name missing")
              .messageContentPath("App/NameMissing")
              .build();
    }

    var app = apps.findByName(appName).orElse(null);
    if (app == null)
    {
      throw RequestExceptionBuilder.notFound()
              .message("The requested application was not found")
              .messageContentPath("App/NotFound")
              .build();
    }

    // Error dispatches still reach an inactive application, so error handling keeps running inside
    // it during maintenance; every other dispatch gets 503.
    if (context.request().getDispatcherType() != DispatcherType.ERROR
       && app.getActivityState() == ActivityState.INACTIVE)
    {
      throw RequestExceptionBuilder.serviceUnavailable()
              .message("The application '${appName}' is currently unavailable because of maintenance.")
              .messageContentPath("InMaintenance")
              .replace("appName", appName)
              .build();
    }

    return app;
  }
}
