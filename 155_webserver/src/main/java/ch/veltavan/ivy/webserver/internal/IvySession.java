/*
 * Holds one numeric session identifier that the security sessions of every application share for a
 * single HTTP session. A security session is looked up by that identifier in an application's
 * security context and created on first use. It is then bound to the current HTTP session,
 * optionally given browser and ivy locales, and authenticated from the container principal. On
 * destroy, which runs as system, each application's session file area is deleted and its security
 * session with this identifier is destroyed. Lookups are synchronized on the instance, so two
 * concurrent requests sharing this object cannot both find no session and both create one.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogExecEnvironment;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.log.Logger;

import java.io.File;
import java.security.Principal;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class IvySession
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvySession.class);

  private IServerLimited server;
  /**
   * -1 is only the field default; the constructor always overwrites it with the given identifier.
   */
  private int sessionIdentifier = -1;

  IvySession(IServerLimited server, int sessionIdentifier)
  {
    this.server = server;
    this.sessionIdentifier = sessionIdentifier;
  }

  public int getSessionIdentifier()
  {
    return sessionIdentifier;
  }

  void destroy()
  {
    try
    {
      // Runs the cleanup as system. Any failure, including errors thrown inside the callable, is
      // logged rather than passed to the caller.
      server.getSecurityManager().executeAsSystem(new Callable<Void>()
      {
        @Override
        public Void call() throws Exception
        {
          destroyAsSystem();
          return null;
        }
      });
    }
    catch (Throwable th)
    {
      LOGGER.error("Destroy of IvySession "+sessionIdentifier+" failed", th);
    }
  }
  
  private void destroyAsSystem()
  {
    // Files are deleted before the security session is destroyed, because deleteSessionFiles needs
    // findSession to still return the session in order to locate its file area.
    for (IApplication application : server.getApplicationConfigurationManager().getApplications())
    {
      deleteSessionFiles(application);
      destroySecuritySession(application);
    }
  }

  private void deleteSessionFiles(IApplication application)
  {
    try
    {
      // If this application has no session, nothing is deleted. Exceptions are logged per
      // application, so the security session is still destroyed and the loop goes on to the next
      // application.
      ISession session = application.getSecurityContext().findSession(sessionIdentifier);
      if (session != null)
      {
        File uploadDir = application.getSessionFileArea(session);
        FileUtils.deleteDirectory(uploadDir);                    
      }
    }
    catch(Exception ex)
    {
      LOGGER.warn("An error occured while deleting session files.", ex);
    }
  }
  
  private void destroySecuritySession(IApplication application)
  {
    application.getSecurityContext().destroySession(sessionIdentifier);
  }
  
  synchronized ISession getSession(IvyRequest request) throws PersistencyException
  {
    ISecurityContext securityContext = request.getApplication().getSecurityContext();
    return getSecuritySession(securityContext, request.getHttpRequest(), request.getProcessModelVersion() != null);
  }
  
  synchronized ISession getSecuritySession(ISecurityContext securityContext, HttpServletRequest request, boolean setupSessionLanguage)
  {
    // Order: find or create the session, rebind it to the current HTTP session, optionally set
    // locales, then authenticate from the container principal. Authentication runs on every call,
    // not only when the session is created.
    ISession session = findOrCreateSession(securityContext);
    ensureHttpSessionIdentifierIsCorrect(request.getSession(), session);
    if (setupSessionLanguage)
    {
      setupSessionLanguage(request, session);
    }
    authenticateSessionUser(session, request);

    return session;
  }

  private ISession findOrCreateSession(ISecurityContext securityContext)
          throws PersistencyException
  {
    try
    {
      // Persistence failures are rethrown unchanged. Any other failure, such as an
      // AuthenticationException from creation, is wrapped in a PersistencyException.
      ISession session = securityContext.findSession(sessionIdentifier);
      if (session == null)
        session = createSecuritySession(securityContext);
      return session;
    }
    catch (PersistencyException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PersistencyException(ex);
    }
  }

  private void ensureHttpSessionIdentifierIsCorrect(HttpSession httpSession,
          ISession session)
  {
    // When the ids already match, nothing is done; otherwise the security session is rebound to
    // this request's HTTP session.
    if (StringUtils.equals(httpSession.getId(), session.getHttpSessionIdentifier()))
    {
      return;
    }
    
    ISessionInternal sessionInternal = (ISessionInternal) session;
    sessionInternal.setHttpSession(httpSession);
  }

  private ISession createSecuritySession(ISecurityContext securityContext)
          throws AuthenticationException
  {
    ISession session = securityContext.createSession(sessionIdentifier);
    // On the designer only, a new session is logged in as the user named Developer if that user
    // exists in the context; otherwise it stays unauthenticated.
    if (Advisor.getAdvisor().isDesigner())
    {
      IUser developerUser = securityContext.findUser("Developer");
      if (developerUser != null)
      {
        session.authenticateSessionUser(developerUser, "Developer User Auto Login on Designer");
      }
    }
    return session;
  }

  private void setupSessionLanguage(HttpServletRequest request, ISession session)
  {
    ISessionInternal internalSession = (ISessionInternal) session;
    ILocaleInfo contentLocaleInfo = internalSession.getContentLocaleInfo();
    ILocaleInfo formattingLocaleInfo = internalSession.getFormattingLocaleInfo();

    // The browser locale is only overwritten when the request sent an Accept-Language header, so
    // an earlier value survives requests that lack one.
    Locale browserLocale = IvyServerHelper.getLocale(request);
    if (browserLocale != null)
    {
      contentLocaleInfo.setBrowserLocale(browserLocale);
      formattingLocaleInfo.setBrowserLocale(browserLocale);
    }

    // The ivy locale is reset to null on every call unless the visual editor's languages are to be
    // used for simulation, so a previously set ivy locale does not carry over.
    if (RichDialogExecEnvironment.getInstance().doUseVisualEditorContentLanguageForSimulation())
    {
      contentLocaleInfo.setIvyLocale(RichDialogExecEnvironment.getInstance().getVisualEditorContentLocale());
      formattingLocaleInfo.setIvyLocale(RichDialogExecEnvironment.getInstance().getVisualEditorFormattingLocale());
    }
    else
    {
      contentLocaleInfo.setIvyLocale(null);
      formattingLocaleInfo.setIvyLocale(null);
    }
  }
  
  private void authenticateSessionUser(ISession session, HttpServletRequest request) throws PersistencyException
  {
    ISessionInternal internalSession = (ISessionInternal) session;
    Principal connectorPrincipal = request.getUserPrincipal();
    internalSession.authenticateWebContainerApprovedUser(connectorPrincipal);
  }

  @Override
  public String toString()
  {
    return "Global Session Nr: " + sessionIdentifier;
  }

  ISession findOrCreateDesignerApplicationSession(HttpServletRequest httpRequest)
          throws PersistencyException
  {
    // Throws IllegalStateException outside the designer. Languages are not set up for the designer
    // application session.
    if (!Advisor.getAdvisor().isDesigner())
    {
      throw new IllegalStateException("Must only be called on designer");
    }
    IApplication designerApplication = server.getProjectManager().getOrCreateDesignerApplication();
    return getSecuritySession(designerApplication.getSecurityContext(), httpRequest, false);
  }
}
