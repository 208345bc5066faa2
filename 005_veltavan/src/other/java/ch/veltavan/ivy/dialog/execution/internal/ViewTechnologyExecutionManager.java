/*
 * Keeps a registry of view technology executions and clears dialog state on logout. Technologies
 * are read from the extension point manager on first access and cached by identifier, in the order
 * they were discovered. doStart registers a session extension with the security manager and doStop
 * removes it. On logout that extension first cleans up the session's dialog runtimes. It then
 * removes every attribute of each of the session's HTTP sessions except two: the security session
 * mapping and the dialog runtime manager entry.
 */
package ch.veltavan.ivy.dialog.execution.internal;

import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecution;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecutionManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;
import jakarta.servlet.http.HttpSession;

import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

@Singleton
@StartAfter(ISecurityManager.class)
public class ViewTechnologyExecutionManager extends AbstractManager implements IViewTechnologyExecutionManager
{
  private static final Logger LOGGER = Logger.getLogger(ViewTechnologyExecutionManager.class);

  private final IIvyExtensionPointManager extensionPointManager;
  /**
   * Null until the first lookup. It is filled once by getOrCreateViewTechnologies and never
   * rebuilt, so extensions that appear later are not picked up.
   */
  private Map<String, IViewTechnologyExecution> viewTechnologies;
  private final ISecurityManager securityManager;
  /**
   * Kept so that doStop removes the same instance doStart registered; null while the manager is
   * stopped.
   */
  private ISessionExtension sessionExtension;

  @Inject
  private ViewTechnologyExecutionManager(IIvyExtensionPointManager extensionPointManager, ISecurityManager securityManager)
  {
    this.extensionPointManager = extensionPointManager;
    this.securityManager = securityManager;
  }

  @Override
  public String getName()
  {
    return "View Technology Manager";
  }

  @Override
  protected synchronized void doStart()
  {
    this.sessionExtension = new CleanupDialogRuntimeSessionExtension();
    securityManager.addSessionExtension(sessionExtension);
  }

  @Override
  protected synchronized void doStop()
  {
    securityManager.removeSessionExtension(sessionExtension);
    sessionExtension = null;
  }

  @Override
  public IViewTechnologyExecution getViewTechnology(String viewTechnologyIdentifier)
  {
    // An unknown identifier returns null from the map lookup.
    return getOrCreateViewTechnologies().get(viewTechnologyIdentifier);
  }

  @Override
  public synchronized Collection<IViewTechnologyExecution> getViewTechnologies()
  {
    return getOrCreateViewTechnologies().values();
  }

  private synchronized Map<String, IViewTechnologyExecution> getOrCreateViewTechnologies()
  {
    if (viewTechnologies == null)
    {
      // Because the method is synchronized, concurrent first callers build the map only once.
      // LinkedHashMap keeps the extension order, and when two extensions share an identifier the
      // later one replaces the earlier.
      viewTechnologies = new LinkedHashMap<>();
      for(IViewTechnologyExecution viewTechnology : extensionPointManager.getExtensions(IViewTechnologyExecution.class))
      {
        viewTechnologies.put(viewTechnology.getIdentifier(), viewTechnology);
      }
    }
    return viewTechnologies;
  }

  private static final class CleanupDialogRuntimeSessionExtension implements ISessionExtension
  {
    @Override
    public void logoutSession(ISession session, IPersistentTransaction tx, long currentTaskId)
    {
      // Relies on the security manager passing an ISessionInternal; any other session type fails
      // here with ClassCastException.
      ISessionInternal iSession = (ISessionInternal) session;
      // Runtime cleanup runs first and catches its own exceptions, so attribute removal still
      // happens when that cleanup fails.
      cleanupDialogRuntimes(iSession);
      cleanupHttpSessionAttributes(iSession);
    }

    private void cleanupHttpSessionAttributes(ISessionInternal session)
    {
      for(HttpSession httpSession : session.getHttpSessions())
      {
        removeSessionProperties(httpSession);
      }
    }

    private void removeSessionProperties(HttpSession httpSession)
    {
      Enumeration<String> attributeNames = httpSession.getAttributeNames();
      while (attributeNames.hasMoreElements())
      {
        String attributeName = attributeNames.nextElement();
        // Every attribute except the two listed in shouldKeepSessionProperty is removed, including
        // attributes other components may have stored.
        if (!shouldKeepSessionProperty(attributeName))
        {
          httpSession.removeAttribute(attributeName);
        }
      }
    }

    private boolean shouldKeepSessionProperty(String sessionAttributeName)
    {
      // keeps the security session mapping and the dialog runtime manager attributes
      if (sessionAttributeName.equals(IHttpToSecuritySessionMapper.HTTP_SESSION_ATTRIBUTE_NAME) ||
        sessionAttributeName.equals(DialogRuntimeManager.KEY))
      {
        return true;
      }

      return false;
    }


    private void cleanupDialogRuntimes(ISessionInternal session)
    {
      if (ISession.current() == null)
      {
        // no current session: run the cleanup inside the given session's context
        new SessionContext(session).runInContext(() -> {
          // Re-enters this method inside the session context, so the lookup through
          // DialogRuntimeManager.current() below happens with that session current.
          cleanupDialogRuntimes(session);
        });
        return;
      }
      try
      {
        // A session with no HTTP sessions skips the dialog runtime manager entirely.
        if (session.getHttpSessions().isEmpty())
        {
          return;
        }
        DialogRuntimeManager.current().cleanupDialogRuntimes(session);
      }
      catch(Exception ex)
      {
        // The error is logged and not rethrown, so a failing cleanup does not abort the logout.
        LOGGER.error("Could not cleanup Dialog Runtimes", ex);
      }
    }
  }
}
