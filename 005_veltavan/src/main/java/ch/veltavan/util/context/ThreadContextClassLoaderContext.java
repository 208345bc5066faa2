package ch.veltavan.util.context;

/**
 * Sets the context class loader of the current thread to the specified class loader.
 * The context class loader will be reset to the previous context 
 * class loader when the context is closed.
 */
public class ThreadContextClassLoaderContext extends AbstractExecutionContext
{
  private final ClassLoader contextClassLoader;

  private final Thread currentThread;

  private ClassLoader originalClassLoader;

  public ThreadContextClassLoaderContext(Class<?> contextClass)
  {
    this(contextClass.getClassLoader());
  }

  public ThreadContextClassLoaderContext(ClassLoader contextClassLoader)
  {
    this.contextClassLoader = contextClassLoader;
    // The thread is fixed at construction; push and pop act on it even when callInContext runs on
    // another thread.
    this.currentThread = Thread.currentThread();
  }

  @Override
  protected void pushContext()
  {
    // A single field: entering the same instance again before it closes overwrites the saved
    // loader, so the outer pop restores the wrong one.
    originalClassLoader = currentThread.getContextClassLoader();
    currentThread.setContextClassLoader(contextClassLoader);
  }

  @Override
  protected void popContext()
  {
    currentThread.setContextClassLoader(originalClassLoader);
  }
}
