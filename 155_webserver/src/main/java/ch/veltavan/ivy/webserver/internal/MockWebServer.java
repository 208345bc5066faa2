/*
 * Implements IWebServer with no behaviour: the lifecycle methods do nothing, and the context,
 * session id generator, repository and port resolver lookups all return null, so callers holding
 * this instance must cope with null results.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.htmldialog.request.IServerPortResolver;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.internal.context.ContextRepository;

import com.google.inject.Singleton;

import org.apache.catalina.Context;
import org.apache.catalina.SessionIdGenerator;

/**
 * Guice's Singleton scope gives one instance per injector; getHttpPort is not overridden, so it
 * still reads the port from EngineUriResolver.
 */
@Singleton
public class MockWebServer implements IWebServer
{
  @Override
  public void start()
  {
  }

  @Override
  public void stop()
  {
  }

  @Override
  public String getName()
  {
    return "Mock Web Server";
  }

  @Override
  public Context getOrCreateAppContext(IApplication application)
  {
    return null;
  }

  @Override
  public void setupSecurityContext(ISecurityContext securityContext)
  {
  }

  @Override
  public SessionIdGenerator getSessionIdGenerator(String securityContextPath)
  {
    return null;
  }

  @Override
  public ContextRepository getContextRepository()
  {
    return null;
  }

  @Override
  public IServerPortResolver getServerPortResolver()
  {
    return null;
  }
}
