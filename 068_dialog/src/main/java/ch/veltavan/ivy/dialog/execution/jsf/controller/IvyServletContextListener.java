/*
 * Runs the MyFaces startup on a pool thread rather than the container thread and lets callers
 * block until it finishes. `contextInitialized` registers the destroyer listener, the view scope
 * provider factory and this listener as context attributes. It then passes
 * `super.contextInitialized` to `CommonThreadPool` together with the caller's context class
 * loader. The `starting` flag, guarded by `lock`, is cleared and waiters are notified in a finally
 * block, so this also happens when startup fails. Request and session teardown go to the destroyer
 * listener before the inherited default. `contextDestroyed` waits for startup before stopping
 * anything.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.execution.jsf.DialogRuntimeThreadLocal;
import ch.veltavan.ivy.dialog.execution.jsf.view.IvyViewScopeProviderFactory;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.concurrent.CommonThreadPool;

import java.util.concurrent.CompletableFuture;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.myfaces.spi.ViewScopeProviderFactory;
import org.apache.myfaces.webapp.StartupServletContextListener;

public class IvyServletContextListener extends StartupServletContextListener implements ServletRequestListener, HttpSessionListener
{
  private static Logger LOGGER = Logger.getLogger(IvyServletContextListener.class);

  private final IvyManagedBeanDestroyerListener ivyDestroyerListener = new IvyManagedBeanDestroyerListener();
  
  private final DialogRuntimeThreadLocal dialogRuntimeThreadLocal = new DialogRuntimeThreadLocal();
  
  /**
   * Stays true until the faces startup completes or is skipped; it is read and written only while
   * holding `lock`.
   */
  private boolean starting = true;
  private final Object lock = new Object();

  /**
   * Loops on the flag rather than waiting once, so a wakeup before startup ends leads to another
   * wait. An interruption is rethrown as `IvyRuntimeException`.
   */
  public void waitUntilStarted()
  {
    synchronized (lock)
    {
      while (starting)
      {
        try
        {
          lock.wait();
        }
        catch (InterruptedException ex)
        {
          throw new IvyRuntimeException(ex);
        }
      }
    }
  }
  
  @Override
  public void contextInitialized(ServletContextEvent event)
  {
    // In build mode only the flag is cleared, so `waitUntilStarted` and `contextDestroyed` return
    // at once without the dialog runtime or faces being started.
    if (EngineMode.is(EngineMode.BUILD))
    {
      synchronized (lock)
      {
        starting = false;
      }
      return;
    }
    dialogRuntimeThreadLocal.start();
    ServletContext context = event.getServletContext();
    context.setAttribute(IvyManagedBeanDestroyerListener.APPLICATION_MAP_KEY, ivyDestroyerListener);
    context.setAttribute(ViewScopeProviderFactory.class.getName(), new IvyViewScopeProviderFactory());
    // Stores this listener under its class name so that code holding the servlet context can reach
    // it, for example to call `waitUntilStarted`.
    context.setAttribute(IvyServletContextListener.class.getName(), this);
    
    synchronized (lock)
    {
      starting = true;
    }
    
    // Captured on the container thread because the pool thread would otherwise run the faces
    // startup with its own class loader.
    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    CompletableFuture.runAsync(() -> asyncSuperContextInitialized(event, contextClassLoader), CommonThreadPool.instance());
  }

  private void asyncSuperContextInitialized(ServletContextEvent event, ClassLoader cl)
  {
    try (Span<Void> span = Span.openNamed(() -> "Start Faces Servlet for "+event.getServletContext().getContextPath()))
    {
      ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
      try
      {
        Thread.currentThread().setContextClassLoader(cl);
        super.contextInitialized(event);
      }
      catch(Throwable ex)
      {
        LOGGER.error("Can not initialize faces context", ex);
        span.error(ex);
      }
      finally
      {
        // Restores the pool thread's previous loader so the reused thread does not keep this web
        // application's loader.
        Thread.currentThread().setContextClassLoader(oldCl);
        synchronized (lock)
        {
          starting = false;
          // Wakes every thread blocked in `waitUntilStarted`.
          lock.notifyAll();
        }
      }
    }
  }

  @Override
  public void requestDestroyed(ServletRequestEvent event)
  {
    ivyDestroyerListener.requestDestroyed(event);
    ServletRequestListener.super.requestDestroyed(event);
  }

  @Override
  public void sessionDestroyed(HttpSessionEvent event)
  {
    ivyDestroyerListener.sessionDestroyed(event);
    HttpSessionListener.super.sessionDestroyed(event);
  }

  @Override
  public void contextDestroyed(ServletContextEvent event)
  {
    // Waits first so teardown cannot overlap a startup that is still running on the pool thread.
    waitUntilStarted();
    dialogRuntimeThreadLocal.stop();
    ivyDestroyerListener.contextDestroyed(event);
    super.contextDestroyed(event);
  }

}
