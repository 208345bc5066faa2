package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.java.JavaRuntime;

import java.net.URL;
import java.util.List;

/**
 * Class loader of one application. It asks the web app loader (its parent) first, then the class
 * loaders of the application's ready projects. Those are looked up on each call, so it follows
 * project loaders that were reinstantiated.
 */
public final class AppClassLoaderImpl extends AppClassLoader
{
  static
  {
    ClassLoader.registerAsParallelCapable();
  }

  private final Application app;

  AppClassLoaderImpl(ClassLoader webAppClassLoader, Application app)
  {
    super(webAppClassLoader);
    this.app = app;
  }

  @Override
  public Application getApplication()
  {
    return app;
  }

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException
  {
    for (ClassLoader projectClassLoader : projectClassLoaders())
    {
      try
      {
        return projectClassLoader.loadClass(name);
      }
      catch (ClassNotFoundException ex)
      {
        // not in this project, try the next one
      }
    }
    throw new ClassNotFoundException(name);
  }

  @Override
  protected URL findResource(String name)
  {
    for (ClassLoader projectClassLoader : projectClassLoaders())
    {
      URL url = projectClassLoader.getResource(name);
      if (url != null)
      {
        return url;
      }
    }
    return null;
  }

  private List<ClassLoader> projectClassLoaders()
  {
    return app.projects().readyModels()
            .map(project -> JavaRuntime.of(project).getClassLoader())
            .toList();
  }
}
