/*
 * Owns one project's class loader. It builds the loader lazily from the project's runtime class
 * path and returns the same instance until it is deprecated. On the next request it then builds a
 * fresh loader with the next generation number. Deprecation tells the class loader service,
 * publishes an event and closes the loader; reinstantiation also deprecates the loaders of
 * dependent projects. Once the holder is destroyed, it builds no new loader. Building a loader
 * locks the parent's application before this holder, so that order must not be reversed elsewhere.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.application.classloader.ClassLoaderServiceImpl;
import ch.veltavan.ivy.application.classloader.IProjectClassLoaderHolder;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
import ch.veltavan.ivy.java.ClassLoaderTreeDeprecationEvent;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.java.config.classpath.impl.ClassPathBuilder;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

/**
 * Class is thread safe.
 */
public final class ClassLoaderHolder implements IClassLoaderHolder
{
  public static final Logger LOGGER = Logger.getClassLogger(ClassLoaderHolder.class);

  /**
   * will be setup lazily when invoking {@link #getClassLoader()}
   */
  private IvyProjectClassLoader classLoader;
  private final WebAppClassLoaderHolder parent;
  private final ProjectModel project;
  private List<URI> classPathUris;
  private final JavaRuntimeImpl javaRuntime;
  /**
   * Counts the loaders built so far. Each new loader gets the current value and the counter then
   * increases, so the first loader has generation 0.
   */
  private int classLoaderGeneration = 0;
  /**
   * Set by destroy or shutdown. From then on, getClassLoader throws only when no loader is cached.
   */
  private boolean destroyed = false;

  ClassLoaderHolder(JavaRuntimeImpl javaRuntime, ProjectModel project,
          WebAppClassLoaderHolder parent)
  {
    this.javaRuntime = javaRuntime;
    this.project = project;
    this.parent = parent;
    this.loadUris();
  }

  @Override
  public void updateRepositories()
  {
    synchronized (this)
    {
      loadUris();
      // The URIs are recomputed first so that the next loader built by getClassLoader uses the new
      // class path.
      deprecateClassLoader();
    }
  }

  private void loadUris()
  {
    this.classPathUris = new ClassPathBuilder(project).toRuntime();
  }

  @Override
  public ClassLoader getClassLoader()
  {
    // Fast path under this lock alone: a cached loader is returned without taking the application
    // lock.
    synchronized(this)
    {
      if (classLoader != null)
      {
        return classLoader;
      } else if (destroyed)
      {
        throw new IllegalStateException("Project '"+project.name()+"' was closed or deleted. Class loader is no longer accessable.");
      }
    }
    synchronized (this.parent.getApplication())
    {
      // Checked again because another thread may have built the loader or destroyed the holder
      // between releasing this lock and taking it again.
      synchronized(this)
      {
        if (classLoader != null)
        {
          return classLoader;
        }
        if (destroyed)
        {
          throw new IllegalStateException("Project '"+project.name()+"' was closed or deleted. Class loader is no longer accessable.");
        }
        URL[] urls = getRepositories().stream()
            .map(uri -> {
              try 
              {
                return uri.toURL();
              }
              catch(MalformedURLException ex) 
              {
                throw new RuntimeException(ex);
              }
            })
            .toArray(URL[]::new);
        this.classLoader = new IvyProjectClassLoader(project, this, urls, classLoaderGeneration);
        ClassLoaderServiceImpl.register(classLoader, this, classLoaderGeneration);
        this.classLoaderGeneration++;
        return classLoader;
      }
    }
  }
  
  @Override
  public String id()
  {
    return toId(project());
  }
  
  public static String toId(ProjectModel projectModel)
  {
    return "project- " + projectModel.id();
  }

  @Override
  public List<URI> getRepositories()
  {
    return classPathUris;
  }

  @Override
  public void reinstantiateClassLoader()
  {
    LOGGER.debug("Reinstantiate class loader of project <{0}> and all its dependend projects", project.name());
    reinstantiateClassLoaderInternal();
    EventBus.instance().publish(new ClassLoaderTreeDeprecationEvent(project));
  }

  void reinstantiateClassLoaderInternal()
  {
    deprecateClassLoader();

    LOGGER.debug("Reinstantiate class loader of project <{0}>", project.name());
    // Holders of other types are skipped; only ClassLoaderHolder instances are deprecated here.
    for(var p : project.debs().allDependent().toList())
    {
      IClassLoaderHolder holder = JavaRuntime.of(p).getClassLoaderHolder();
      if (holder instanceof ClassLoaderHolder classLoaderHolder)
      {
        classLoaderHolder.deprecateClassLoader();
      }
    }
  }
  
  public void destroy()
  {
    synchronized(this)
    {
      this.destroyed = true;
    }
    // Marking destroyed first means the loaders deprecated next cannot be rebuilt for this
    // project.
    reinstantiateClassLoader();
  }
  
  void shutdownAndCloseAllJarFiles()
  {
    synchronized(this)
    {
      this.destroyed = true;
      if (classLoader != null)
      {
        try
        {
          classLoader.close();
        }
        catch (IOException ex)
        {
          LOGGER.warn("Could not close project class loader", ex);
        }        
      }
    }
  }
  
  @Override
  public synchronized void deprecateClassLoader()
  {
    if (classLoader == null)
    {
      return;
    }
    ClassLoaderServiceImpl.deprecate(classLoader);
    classLoader.deprecate();
    var oldCl = classLoader;
    // The field is cleared before the event and the close, so the next getClassLoader builds a new
    // loader. A failing close is then rethrown unchecked.
    classLoader = null;

    EventBus.instance().publish(new ClassLoaderDeprecationEvent(oldCl, project));
    try
    {
      oldCl.close();
    }
    catch(IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public boolean isMyClassLoader(ClassLoader other)
  {
    // Matches by the holder that the class loader service holds for the loader, not by comparison
    // with the cached loader.
    if (this == ClassLoaderServiceImpl.holder(other))
    {
      return true;
    }
    return false;
  }

  @Override
  public IIvyScriptClassLoaderHolder getParent()
  {
    return parent;
  }

  @Override
  public String toString()
  {
    return "ClassLoaderHolder [project=" + project.id() + ", uris=" + classPathUris + "]";
  }

  @Override
  public List<IIvyScriptProjectClassLoaderHolder> getRequiredClassLoaderHolders()
  {
    return javaRuntime.requiredProjects().stream()
            .map(p -> JavaRuntime.of(p).getClassLoaderHolder())
            .toList();
  }

  @Override
  public ProjectModel project()
  {
    return project;
  }

  @Override
  public boolean requiresClassLoaderHolder(IProjectClassLoaderHolder requiredClassLoaderHolder)
  {
    List<IIvyScriptProjectClassLoaderHolder> requiredClassLoaderHolders = getRequiredClassLoaderHolders();
    if (requiredClassLoaderHolders.contains(requiredClassLoaderHolder))
    {
      return true;
    }
    // Searches required projects transitively. Each required holder is cast to ClassLoaderHolder,
    // and the cast fails for any other type.
    return requiredClassLoaderHolders.stream()
            .map(ClassLoaderHolder.class::cast)
            .anyMatch(holder -> holder.requiresClassLoaderHolder(requiredClassLoaderHolder));
  }
  
  @Override
  public boolean isCurrent(ClassLoader cl)
  {
    // getClassLoader builds a loader if none is cached and throws if the holder is destroyed.
    if (getClassLoader() == cl)
    {
      return true;
    }
    return false;
  }
  
  boolean hasParentChanged()
  {
    // Compares the cached loader's parent with the parent holder's current loader; with no cached
    // loader, it reports no change.
    if (classLoader != null && classLoader.getParent() != parent.getClassLoader())
    {
      return true;
    }
    
    return false;
  }
}
