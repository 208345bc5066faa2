package ch.veltavan.ivy.rule.engine.internal.context;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.project.IIvyProject;

import com.google.inject.Inject;

/**
 * Executes a {@link Runnable} with the {@link ClassLoader} of this {@link IIvyProject}.
 */
class IvyProjectClassLoaderContextExecutor implements IClassLoaderContextExecutor
{
  @Inject
  private IIvyProject fIvyProject;
  
  /**
   * Executes a {@link Runnable} on the {@link ClassLoader} of the referenced {@link IIvyProject}.
   */
  @Override
  public void execute(Runnable runnable)
  {
    // Saved so the finally block restores it even when the runnable throws; otherwise later code
    // on this thread would keep loading classes through the project loader.
    ClassLoader originClassLoader = Thread.currentThread().getContextClassLoader();
    try
    {
      Thread.currentThread().setContextClassLoader(IJavaConfiguration.of(fIvyProject.project()).getClassLoader());
      runnable.run();
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(originClassLoader);
    }
  }
}
