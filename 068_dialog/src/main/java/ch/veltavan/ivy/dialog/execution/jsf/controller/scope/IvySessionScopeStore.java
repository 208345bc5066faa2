package ch.veltavan.ivy.dialog.execution.jsf.controller.scope;

import ch.veltavan.ivy.application.IProcessModelVersion;

import java.util.Map;
import java.util.WeakHashMap;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.myfaces.context.ReleaseableExternalContext;
import org.apache.myfaces.context.servlet.StartupFacesContextImpl;
import org.apache.myfaces.context.servlet.StartupServletExternalContextImpl;
import org.apache.myfaces.shared.context.ExceptionHandlerImpl;

/**
 * Storage for {@link IvySessionScope}.
 */
public class IvySessionScopeStore
{
  /** Name of session property for this class */
  private static final String IVY_PROJECT_SESSION_SCOPES = "ivyProjectSessionScopes";
  /**
   * Weak keys: a scope is dropped once its process model version is no longer strongly referenced
   * elsewhere. WeakHashMap is not thread-safe, so every access goes through the synchronized
   * methods.
   */
  private final Map<IProcessModelVersion,IvySessionScope> sessionScopes = new WeakHashMap<IProcessModelVersion,IvySessionScope>();

  /**
   * get the store instance
   * @param session
   * @return instance or null
   */
  public static IvySessionScopeStore getInstanceFromSession(HttpSession session)
  {
    // Returns null if no store was ever put into this session, for example when no JSF request has
    // run in it yet.
    return (IvySessionScopeStore)session.getAttribute(IVY_PROJECT_SESSION_SCOPES);
  }

  /**
   * Sets the store instance into the jsf session map if not yet set.
   *
   * @return instance or null if no faces context is available
   */
  public static IvySessionScopeStore getInstance()
  {
    FacesContext context = FacesContext.getCurrentInstance();
    if (context == null)
    {
      return null; 
    }
    Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
    // The get-then-put must not interleave. Otherwise two concurrent requests could each install a
    // store, and the scopes of one of them would be lost.
    synchronized(IvySessionScopeStore.class)
    {
      IvySessionScopeStore sessionScopes = (IvySessionScopeStore)sessionMap.get(IVY_PROJECT_SESSION_SCOPES);
      if (sessionScopes == null)
      {
        sessionScopes = new IvySessionScopeStore();
        sessionMap.put(IVY_PROJECT_SESSION_SCOPES, sessionScopes);
      }
      return sessionScopes;
    }
  }

  /**
   * Retrieves the scope for the given process model version. If not yet available, it is created and its create life cycle method is called.
   * @param pmv process model version
   * @return ivySessionscope
   */
  public synchronized IvyScope getOrCreateScopeFor(IProcessModelVersion pmv)
  {
    IvySessionScope sessionScope = sessionScopes.get(pmv);
    if (sessionScope == null)
    {
      sessionScope = new IvySessionScope(pmv, this);
      // Put before notifyCreate, so a re-entrant call for the same pmv from the create callback
      // finds this scope instead of creating a second one. The lock is reentrant for the same
      // thread.
      sessionScopes.put(pmv,sessionScope);
      sessionScope.notifyCreate(FacesContext.getCurrentInstance());
    }
    return sessionScope;
  }

  /**
   * Calls the destroyed life cycle method on all session scoped object
   * @param session
   */
  public synchronized void destroy(HttpSession session)
  {
    boolean startupContext = FacesContext.getCurrentInstance() == null;
    FacesContext facesContext = getFacesContext(session);
    try
    {
      // Scopes are only notified, not removed, and the lock is held during every callback.
      for (IvySessionScope scope : sessionScopes.values())
      {
        scope.notifyDestroy(facesContext);
      }
    }
    finally
    {
      if (startupContext)
      {
        facesContext.release();
      }
    }
  }

  /**
   * @param session
   * @return the current faces context or a startup faces context built for the session
   */
  private FacesContext getFacesContext(HttpSession session)
  {
    Object currentInstance = FacesContext.getCurrentInstance();
    // Session destruction can happen when no faces context is current. In that case a startup
    // context is built from the session's servlet context, so destroy callbacks still receive a
    // context.
    if (currentInstance == null)
    {
      // no faces context available, build startup context
      ServletContext servletContext = session.getServletContext();
      ExternalContext externalContext = new StartupServletExternalContextImpl(servletContext, false);
      ExceptionHandler exceptionHandler = new ExceptionHandlerImpl();
      currentInstance = new StartupFacesContextImpl(externalContext, (ReleaseableExternalContext)externalContext, exceptionHandler, false);
    }
    return ((FacesContext)currentInstance);
  }
}
