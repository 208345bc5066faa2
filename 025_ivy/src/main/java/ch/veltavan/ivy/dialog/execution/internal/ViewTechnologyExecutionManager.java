/*
 * A singleton that serves the view technology executions registered as extensions and hooks into
 * logout while it is started. The technologies are loaded lazily on the first lookup into an
 * insertion-ordered map keyed by identifier, and reused afterwards. Between doStart and doStop a
 * session extension is registered with the security manager. On logout it cleans the logged-out
 * session's runtimes in the current HTTP session's DialogRuntimeManager, then removes that
 * session's HTTP attributes except a few that are kept.
 */
package ch.veltavan.ivy.dialog.execution.internal;

import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecution;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecutionManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.log.Logger;

import com.google.inject.Key;
import com.google.inject.ProvisionException;
import com.solvozo.container.servlet.server.HttpSessionStore;

import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.http.HttpSession;

@Singleton
public class ViewTechnologyExecutionManager extends AbstractManager implements IViewTechnologyExecutionManager
{
  private static final Logger LOGGER = Logger.getLogger(ViewTechnologyExecutionManager.class);
  private final IIvyExtensionPointManager extensionPointManager;
  /**
   * Null until the first lookup; read and filled only under this object's lock.
   */
  private Map<String, IViewTechnologyExecution> viewTechnologies;
  private final ISecurityManager securityManager;
  /**
   * Set only between doStart and doStop.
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
    return "View Technology Execution Manager";
  }
  
  @Override
  protected synchronized void doStart()
  {
    sessionExtension = new CleanupDialogRuntimeSessionExtension();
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
    // Returns null for an unknown identifier.
    return getOrCreateViewTechnologies().get(viewTechnologyIdentifier);
  }

  @Override
  public synchronized Collection<IViewTechnologyExecution> getViewTechnologies()
  {
    // Returns the live values view of the map, not a copy.
    return getOrCreateViewTechnologies().values();
  }

  private synchronized Map<String, IViewTechnologyExecution> getOrCreateViewTechnologies() 
  {
    if (viewTechnologies == null) 
    {
      viewTechnologies = new LinkedHashMap<>();
      List<IViewTechnologyExecution> extensions = extensionPointManager.getExtensionsSilent(IViewTechnologyExecution.class);
      for (IViewTechnologyExecution viewTechnology : extensions) 
      {
        // If two extensions report the same identifier, the later one replaces the earlier but
        // keeps the earlier one's position in the iteration order.
        viewTechnologies.put(viewTechnology.getIdentifier(), viewTechnology);
      }
    }
    return viewTechnologies;
  }
  
  private final class CleanupDialogRuntimeSessionExtension implements ISessionExtension
  {

    @Override
    public void destroySession(ISession session, IPersistentTransaction transaction) throws PersistencyException
    {
      // not used
    }
  
    @Override
    public void logoutSession(ISession session, IPersistentTransaction transaction, long currentTaskId) throws PersistencyException
    {
      // Runtimes are cleaned before attributes are removed; the attribute holding the
      // session-scoped DialogRuntimeManager is kept in any case.
      cleanupDialogRuntimes(session);
      cleanupHttpSessionAttributes(session);
    }
  
    private void cleanupHttpSessionAttributes(ISession session)
    {
      // The session must be an ISessionInternal, otherwise the cast throws a ClassCastException.
      // Every HTTP session linked to the ivy session is cleared.
      ISessionInternal sessionInternal = (ISessionInternal)session;
      sessionInternal.getHttpSessions().forEach(httpSessionValue -> removeSessionProperties(httpSessionValue));
    }
  
    private void removeSessionProperties(HttpSession httpSession)
    {
      Enumeration<String> attributeNames = httpSession.getAttributeNames();
      while(attributeNames.hasMoreElements())
      {
        String attributeName = attributeNames.nextElement();
        if (!shouldKeepSessionProperty(attributeName))
        {
          httpSession.removeAttribute(attributeName);
        }
      }
    }
  
    private boolean shouldKeepSessionProperty(String sessionAttributeName)
    {
      // Keeps the named ivy session attribute, every attribute whose name starts with the package
      // name of HttpSessionStore, and the attribute named by the Guice key string of
      // DialogRuntimeManager.
      if (sessionAttributeName.equals("ch.veltavan.ivy.webserver.IvySession") ||
          sessionAttributeName.startsWith(HttpSessionStore.class.getPackage().getName()) ||
          sessionAttributeName.equals(Key.get(DialogRuntimeManager.class).toString()))
      {
        return true;
      }
      return false;
    }
  
    private void cleanupDialogRuntimes(ISession session)
    {
      try
      {
        // Resolves the manager of the HTTP session current on this thread; only runtimes of the
        // logged-out session within it are cleaned.
        DialogRuntimeManager dialogRuntimeManager = DialogRuntimeManager.getInstance();
        dialogRuntimeManager.cleanupDialogRuntimes(session);
      } catch (ProvisionException ex)
      {
        // Both failures are logged and swallowed, so the HTTP attribute cleanup still runs
        // afterwards.
        LOGGER.debug("Could not cleanup Dialog Runtimes because there is no Session", ex);
      } catch (Exception ex)
      {
        LOGGER.error("Could not cleanup Dialog Runtimes", ex);
      }
    }
    
    @Override
    public void createSession(ISession session, IPersistentTransaction transaction) throws PersistencyException
    {
      // not used
    }
  }
}
