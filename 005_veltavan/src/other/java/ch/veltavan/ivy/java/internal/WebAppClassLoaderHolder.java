/*
 * Gives an application's web app class loader to script engines by asking the provider on each
 * call, so the result follows the provider's current loader for that application.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.classloader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;

public final class WebAppClassLoaderHolder implements IIvyScriptChangeableClassLoaderHolder
{
  private final Application app;
  private final IvyWebAppClassLoaderProvider webAppClassLoaderProvider;

  public WebAppClassLoaderHolder(Application app, IvyWebAppClassLoaderProvider webAppClassLoaderProvider)
  {
    this.app = app;
    this.webAppClassLoaderProvider = webAppClassLoaderProvider;
  }

  @Override
  public ClassLoader getClassLoader() throws IllegalStateException
  {
    return webAppClassLoaderProvider.get(app);
  }

  @Override
  public boolean isMyClassLoader(ClassLoader cl)
  {
    // Wider than isCurrent, because it is true for any loader the provider attributes to this
    // application and not just the one it returns now. It is false when the provider maps the
    // loader to no application.
    return webAppClassLoaderProvider.getApplicationOf(cl).map(a -> a.equals(app)).orElse(false);
  }

  @Override
  public String getName()
  {
    return "WebApp " + app.name();
  }

  @Override
  public String id()
  {
    return "webapp-" + app.key();
  }

  @Override
  public boolean isCurrent(ClassLoader cl)
  {
    // Identity comparison with the loader the provider returns at this moment.
    if (cl == getClassLoader())
    {
      return true;
    }
    return false;
  }

  public Application getApplication()
  {
    return app;
  }
}
