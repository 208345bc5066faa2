package ch.veltavan.ivy.application.restricted.context;

import ch.veltavan.ivy.application.IApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Collection of all currently active {@link IApplicationContext}s.
 *
 */
public class ApplicationContexts<T extends IApplicationContext>
{
  /**
   * Plain HashMap; every access goes through synchronized (contexts).
   */
  private final Map<IApplication, T> contexts = new HashMap<IApplication, T>();
  private final Function<IApplication, T> factory;

  public ApplicationContexts(Function<IApplication, T> factory)
  {
    this.factory = factory;
  }

  public void stop()
  {
    synchronized (contexts)
    {
      for(T applicationContext : contexts.values())
      {
        applicationContext.stop();
      }
      contexts.clear();
    }
  }

  /**
   * Retrieves the {@link IApplicationContext} for the specified {@link IApplication}. If this {@link IApplication}
   * has no associated {@link IApplicationContext} this method will create a new one.
   * @param application the application
   * @return the {@link IApplicationContext} for the given {@link IApplication} or null, if no application given.
   */
  public T get(IApplication application)
  {
    if (application == null)
    {
      return null;
    }
    synchronized (contexts)
    {
      // The factory runs while the lock is held, so concurrent callers for the same application
      // always get one shared context.
      return contexts.computeIfAbsent(application, factory);
    }
  }

  /**
   * Removes the {@link IApplicationContext} for the {@link IApplication} with the given id.
   * @param applicationId id of the application
   */
  public void remove(long applicationId)
  {
    T deletedApplicationContext = null;
    synchronized (contexts)
    {
      deletedApplicationContext = findApplicationContext(applicationId);
      if (deletedApplicationContext != null)
      {
        contexts.remove(deletedApplicationContext.getApplication());
      }
    }
    // The context is stopped after the lock is released, so a slow stop does not block get() for
    // other applications.
    if (deletedApplicationContext != null)
    {
      deletedApplicationContext.stop();
    }
  }

  private T findApplicationContext(long applicationId)
  {
    synchronized (contexts)
    {
      for(T context : contexts.values())
      {
        // Linear scan over all contexts; the first one whose application id matches is returned.
        if (context.getApplication().getId() == applicationId)
        {
          return context;
        }
      }
    }
    return null;
  }

}
