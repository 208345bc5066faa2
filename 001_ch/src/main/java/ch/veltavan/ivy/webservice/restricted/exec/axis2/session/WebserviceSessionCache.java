package ch.veltavan.ivy.webservice.restricted.exec.axis2.session;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webservice.datamodel.SessionHandling;

import java.util.function.Supplier;

import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ServiceContext;
import org.apache.axis2.transport.http.HTTPConstants;

/**
 * The SOAP session of one web service call, kept by the {@link WebserviceSessionManager} according
 * to the session handling mode of the web service: not at all ({@link SessionHandling#OFF}), per
 * ivy session ({@link SessionHandling#WS_ELEMENT}) or for the whole application
 * ({@link SessionHandling#APPLICATION}). The session lives in the cookie the service client got
 * with its last response; it is handed to the stub of the next call.
 */
public class WebserviceSessionCache
{
  private final IApplication application;
  private final SessionHandling sessionHandling;
  private final String portKey;

  public WebserviceSessionCache(IApplication application, int sessionHandlingMode, String webServiceName,
          Operation operation)
  {
    this.application = application;
    this.sessionHandling = SessionHandling.valueOf(sessionHandlingMode, false);
    this.portKey = webServiceName + "/" + operation.getPort();
  }

  public boolean useManagedSession()
  {
    return sessionHandling != SessionHandling.OFF;
  }

  /**
   * Lets the stub keep its session and hands it the session cookie of the cached client, if any.
   */
  public void initSessionHandling(Stub stub)
  {
    if (!useManagedSession())
    {
      return;
    }
    ServiceClient client = stub._getServiceClient();
    client.getOptions().setManageSession(true);
    ServiceClient cached = manager().getAxisClientFor(portKey, application, session());
    if (cached == null || cached == client)
    {
      return;
    }
    Object cookie = cached.getServiceContext().getProperty(HTTPConstants.COOKIE_STRING);
    if (cookie != null)
    {
      client.getOptions().setProperty(HTTPConstants.COOKIE_STRING, cookie);
    }
  }

  /**
   * Stores the client of a successful call, so the next call reuses its session.
   */
  public void cacheSession(Supplier<ServiceClient> client)
  {
    if (!useManagedSession())
    {
      return;
    }
    ServiceClient serviceClient = client.get();
    ServiceContext serviceContext = serviceClient.getServiceContext();
    if (serviceContext != null && serviceContext.getProperty(HTTPConstants.COOKIE_STRING) == null)
    {
      Object cookie = serviceClient.getOptions().getProperty(HTTPConstants.COOKIE_STRING);
      if (cookie != null)
      {
        serviceContext.setProperty(HTTPConstants.COOKIE_STRING, cookie);
      }
    }
    manager().setAxisClientFor(portKey, serviceClient, application, session());
  }

  /**
   * Forgets the session, e.g. after a failed call.
   */
  public void removeCachedSession()
  {
    if (!useManagedSession())
    {
      return;
    }
    manager().setAxisClientFor(portKey, null, application, session());
  }

  private ISession session()
  {
    return sessionHandling == SessionHandling.APPLICATION ? null : ISession.current();
  }

  private static WebserviceSessionManager manager()
  {
    return DiCore.getGlobalInjector().getInstance(WebserviceSessionManager.class);
  }
}
