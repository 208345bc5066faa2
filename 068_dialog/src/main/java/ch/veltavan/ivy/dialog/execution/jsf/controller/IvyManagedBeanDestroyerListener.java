/*
 * Receives servlet request, session and context destruction callbacks as well as JSF system
 * events, and runs each one through Sudo before handing it on. Request and context attributes are
 * passed one by one to the IvyManagedBeanDestroyer set through setIvyManagedBeanDestroyer. Session
 * cleanup goes to the IvySessionScopeStore kept in the session. Until a destroyer is set,
 * attribute destruction and system events do nothing and isListenerForSource returns false;
 * session cleanup does not depend on the destroyer.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.execution.jsf.controller.scope.IvySessionScopeStore;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.Enumeration;

import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

/**
 * Forwards the destruction of request, session and context scoped beans as well as system events
 * to the {@link IvyManagedBeanDestroyer}. All work is executed as system.
 */
public class IvyManagedBeanDestroyerListener implements SystemEventListener
{
  /**
   * Key equal to this class's fully qualified name.
   */
  public static final String APPLICATION_MAP_KEY = IvyManagedBeanDestroyerListener.class.getName();
  private IvyManagedBeanDestroyer ivyDestroyer = null;

  void setIvyManagedBeanDestroyer(IvyManagedBeanDestroyer ivyDestroyer)
  {
    this.ivyDestroyer = ivyDestroyer;
  }

  /**
   * destroys all attributes of the destroyed request
   */
  public void requestDestroyed(ServletRequestEvent event)
  {
    Sudo.run(() -> requestDestroyedAsSystem(event));
  }

  private void requestDestroyedAsSystem(ServletRequestEvent event)
  {
    ServletRequest request = event.getServletRequest();
    // Each attribute goes to the destroyer, which only acts on non-null instances whose class has
    // a process model version.
    Enumeration<String> attributes = request.getAttributeNames();
    while (attributes.hasMoreElements())
    {
      String name = attributes.nextElement();
      Object instance = request.getAttribute(name);
      destroy(name, instance);
    }
  }

  /**
   * trigger manually the session scoped-bean cleanup
   */
  public void sessionDestroyed(final HttpSessionEvent event)
  {
    Sudo.run(() -> sessionDestroyedAsSystem(event));
  }

  private void sessionDestroyedAsSystem(HttpSessionEvent event)
  {
    HttpSession session = event.getSession();
    // A session without a stored scope store needs no cleanup.
    IvySessionScopeStore store = IvySessionScopeStore.getInstanceFromSession(session);
    if (store != null)
    {
      store.destroy(session);
    }
  }

  /**
   * destroys all attributes of the destroyed servlet context
   */
  public void contextDestroyed(ServletContextEvent event)
  {
    Sudo.run(() -> contextDestroyedAsSystem(event));
  }

  private void contextDestroyedAsSystem(ServletContextEvent event)
  {
    ServletContext servletContext = event.getServletContext();
    // Same per-attribute walk as for requests, over the servlet context attributes.
    Enumeration<String> attributes = servletContext.getAttributeNames();
    while (attributes.hasMoreElements())
    {
      String name = attributes.nextElement();
      Object instance = servletContext.getAttribute(name);
      destroy(name, instance);
    }
  }

  @Override
  public void processEvent(SystemEvent event)
  {
    Sudo.run(() -> processEventAsSystem(event));
  }

  private void processEventAsSystem(SystemEvent event)
  {
    // Events that arrive before a destroyer is set are dropped.
    if (ivyDestroyer != null)
    {
      ivyDestroyer.processEvent(event);
    }
  }

  private void destroy(String name, Object instance)
  {
    if (ivyDestroyer == null)
    {
      return;
    }
    ivyDestroyer.destroy(name, instance);
  }

  @Override
  public boolean isListenerForSource(Object source)
  {
    // Without a destroyer the listener declines every source, so JSF does not deliver system
    // events to it.
    if (ivyDestroyer == null)
    {
      return false;
    }
    return ivyDestroyer.isListenerForSource(source);
  }
}
