/*
 * Owns the class loader of one project and builds it lazily from a class path repository.
 * getClassLoader creates a loader on first use or after deprecation, gives each a rising
 * generation number and registers it with the class loader service. deprecateClassLoader marks the
 * current loader, notifies listeners and the event bus, and clears the field so the next call
 * builds a fresh one. Reinstantiation walks the holders of dependent libraries so their loaders
 * are dropped as well. Once destroyed, no new loader is built. It also assembles a compile class
 * path from required libraries and its own entries, turning entries inside .iar archives into file
 * paths.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.loader.IProjectClassLoaderHolder;
import ch.veltavan.ivy.application.restricted.loader.ClassLoaderServiceImpl;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
import ch.veltavan.ivy.java.ClassLoaderTreeDeprecationEvent;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class ClassLoaderHolder implements IClassLoaderHolder
{
  static final Logger LOGGER = Logger.getClassLogger(ClassLoaderHolder.class);

  /**
   * Weak keys let listeners be collected once nothing else holds them; the set is guarded by its
   * own monitor, not by the holder's.
   */
  private final Set<IClassLoaderDeprecationListener> classLoaderDeprecationListeners = Collections.newSetFromMap(new WeakHashMap<>());
  private IvyProjectClassLoader classLoader;
  private final IIvyScriptClassLoaderHolder parent;
  private ClassPathRepository classPathRepository;
  private final JavaConfiguration javaConfiguration;
  /**
   * Incremented after each new loader, so generations start at 0 and rise by one with every
   * rebuild.
   */
  private int classLoaderGeneration = 0;
  /**
   * Set by destroy or shutdownAndCloseAllJarFiles; after that getClassLoader throws instead of
   * building a loader.
   */
  private boolean destroyed = false;

  /**
   * Shared by all holders; recreated when it is unset or its directory no longer exists on disk.
   */
  private static Path iarJarTempCache;

  ClassLoaderHolder(JavaConfiguration javaConfiguration, IIvyScriptClassLoaderHolder parent)
  {
    this.javaConfiguration = javaConfiguration;
    this.classPathRepository = new ClassPathRepository(javaConfiguration);
    this.parent = parent;
  }

  @Override
  public void updateRepositories()
  {
    synchronized (this)
    {
      // The repository is replaced and the loader dropped in one locked step, so the next
      // getClassLoader uses the new URLs. Dependent holders are not touched here.
      classPathRepository = new ClassPathRepository(javaConfiguration);
      deprecateClassLoader();
    }
  }

  @Override
  public synchronized ClassLoader getClassLoader()
  {
    // A null field means no loader has been built yet or the last one was deprecated.
    if (classLoader == null)
    {
      if (destroyed)
      {
        throw new IllegalStateException("Project '"+javaConfiguration.project().name()+"' was closed or deleted. Class loader is no longer accessable.");
      }
      // The loader gets only the URLs left after removing entries that required libraries already
      // provide.
      classLoader = new IvyProjectClassLoader(javaConfiguration, this, classPathRepository.getUrls(),
              classLoaderGeneration);
      ClassLoaderServiceImpl.register(classLoader, this, classLoaderGeneration);
      // Example: the first loader has generation 0; after one deprecation the next one built gets
      // 1.
      classLoaderGeneration++;
    }
    return classLoader;
  }

  @Override
  public List<URL> getRepositories()
  {
    return Arrays.asList(classPathRepository.getUrls());
  }

  @Override
  public void reinstantiateClassLoader()
  {
    // Drops this holder's loader and, recursively, those of all dependent holders, then publishes
    // one tree event for this project.
    LOGGER.debug("Reinstantiate class loader of project <{0}> and all its dependend projects", javaConfiguration.project().name());
    reinstantiateClassLoaderInternal();
    IEventBus.getInstance().publish(new ClassLoaderTreeDeprecationEvent(javaConfiguration.project()));
  }

  void reinstantiateClassLoaderInternal()
  {
    deprecateClassLoader();
    LOGGER.debug("Reinstantiate class loader of project <{0}>", javaConfiguration.project().name());
    // Only ClassLoaderHolder instances are recursed into; other holder types are skipped.
    for (var holder : javaConfiguration.getClassLoaderHoldersOfDependentLibraries())
    {
      if (holder instanceof ClassLoaderHolder)
      {
        ClassLoaderHolder classLoaderHolder = (ClassLoaderHolder) holder;
        classLoaderHolder.reinstantiateClassLoaderInternal();
      }
    }
  }

  @Override
  public void destroy()
  {
    // The flag is set before the loaders are dropped, so no new loader can be built afterwards.
    // The reinstantiation itself runs outside this lock.
    synchronized (this)
    {
      destroyed = true;
    }
    reinstantiateClassLoader();
  }

  /**
   * Unlike destroy, this closes the current loader's jar files but keeps the field set and
   * publishes no events. A failure to close is only logged.
   */
  void shutdownAndCloseAllJarFiles()
  {
    synchronized (this)
    {
      destroyed = true;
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

  /**
   * Does nothing when no loader exists. Otherwise the service and the loader are marked first.
   * Listeners then run while the field still points to the old loader. Only after that is the
   * field cleared.
   */
  public synchronized void deprecateClassLoader()
  {
    if (classLoader == null)
    {
      return;
    }
    ClassLoaderServiceImpl.deprecate(classLoader);
    classLoader.deprecate();
    sendDeprecationEvent();
    // The old reference is kept because the field is cleared before the bus event that carries it
    // is published.
    var oldCl = classLoader;
    classLoader = null;
    IEventBus.getInstance().publish(new ClassLoaderDeprecationEvent(oldCl, javaConfiguration.project()));
  }

  @Override
  public boolean isMyClassLoader(ClassLoader other)
  {
    // True when the class loader service maps the given loader to this very holder instance, as
    // registered in getClassLoader.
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
  public String getName()
  {
    IProcessModelVersion pmv = javaConfiguration.getProcessModelVersion();
    return "Project " + pmv.getApplication().getName() + "/" + pmv.getVersionName();
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("project", javaConfiguration.project().name())
            .append("urls", classPathRepository.getUrls())
            .toString();
  }

  @Override
  public List<IIvyScriptProjectClassLoaderHolder> getRequiredClassLoaderHolders()
  {
    return javaConfiguration.getClassLoaderHoldersOfRequiredLibraries();
  }

  @Override
  public List<IIvyScriptProjectClassLoaderHolder> getDependentClassLoaderHolders()
  {
    return javaConfiguration.getClassLoaderHoldersOfDependentLibraries();
  }

  /**
   * Depth first: entries of required libraries come before this project's own. Each entry is
   * followed by the path separator, so the result ends with one. Every required holder is cast to
   * ClassLoaderHolder.
   */
  void buildCompileClassPath(StringBuilder compileClassPath)
  {
    for (var requiredClassLoaderHolder : getRequiredClassLoaderHolders())
    {
      ((ClassLoaderHolder)requiredClassLoaderHolder).buildCompileClassPath(compileClassPath);
    }
    for (URL entry : getRepositories())
    {
      String path = entry.getPath();
      // A jar URL pointing inside an .iar archive, such as file:/x/a.iar!/lib/b.jar, is resolved
      // to a file. Any other URL contributes its path as is.
      if ("jar".equalsIgnoreCase(entry.getProtocol()) && path.contains(".iar!/"))
      {
        appendIarToCompileClassPath(path, compileClassPath);
      }
      else
      {
        appendPathToCompileClassPath(compileClassPath, path);
      }
    }
  }

  private void appendIarToCompileClassPath(String path, StringBuilder compileClassPath)
  {
    // Cuts at the first '.iar!/' and restores the extension: file:/x/a.iar!/lib/b.jar gives
    // file:/x/a.iar, read as a file URI.
    var iarPath = path.substring(0, path.indexOf(".iar!/")) + ".iar";
    File iar = Paths.get(URI.create(iarPath)).toFile();
    if (path.contains(".iar!/META-INF/ivy"))
    {
      // we can take the iar itself
      appendPathToCompileClassPath(compileClassPath, iar.getAbsolutePath());
    }
    else
    {
      // Entries elsewhere in the archive need a jar produced from it by IarJarCreator.
      appendIarJarToCompileClassPath(iar, compileClassPath);
    }
  }

  private void appendIarJarToCompileClassPath(File iar, StringBuilder compileClassPath)
  {
    try
    {
      // The cache name joins the file's hashCode and its modification time, for example 42-1000,
      // so a modified iar maps to a new entry.
      var iarJarCache = getOrCreateIarJarTempCache().resolve(iar.hashCode() + "-" + iar.lastModified());
      // Marked for deletion at JVM exit, in addition to the clean-up of the cache directory.
      iarJarCache.toFile().deleteOnExit();
      var iarJar = new IarJarCreator(iar.toPath(), iarJarCache).getOrCreateIarJar();
      appendPathToCompileClassPath(compileClassPath, iarJar.toAbsolutePath().toString());
    }
    catch (IOException ex)
    {
      // I/O failures are rethrown unchecked and abort the whole class path build.
      throw new RuntimeException(ex);
    }
  }

  private static void appendPathToCompileClassPath(StringBuilder compileClassPath, String path)
  {
    compileClassPath.append(path).append(File.pathSeparatorChar);
  }

  @Override
  public Project project()
  {
    return javaConfiguration.getProcessModelVersion().project();
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return javaConfiguration.getProcessModelVersion();
  }

  @Override
  public boolean existsIvyScriptClassDefinition(String className)
  {
    return javaConfiguration.getJavaProject().existsIvyScriptClassDefinition(className);
  }

  @Override
  public boolean requiresClassLoaderHolder(IProjectClassLoaderHolder requiredClassLoaderHolder)
  {
    List<IIvyScriptProjectClassLoaderHolder> requiredClassLoaderHolders = getRequiredClassLoaderHolders();
    if (requiredClassLoaderHolders.contains(requiredClassLoaderHolder))
    {
      return true;
    }
    // The search is transitive: it returns true if any required holder requires the given one,
    // directly or further down, searched depth first.
    return requiredClassLoaderHolders.stream().map(ClassLoaderHolder.class::cast)
            .anyMatch(holder -> holder.requiresClassLoaderHolder(requiredClassLoaderHolder));
  }

  @Override
  public synchronized boolean isCurrent(ClassLoader cl)
  {
    // This goes through getClassLoader, so it builds a loader when none exists and throws once the
    // holder is destroyed.
    if (getClassLoader() == cl)
    {
      return true;
    }
    return false;
  }

  private void sendDeprecationEvent()
  {
    // Listeners are copied under the set's lock and called outside it, so a listener can add or
    // remove listeners without disturbing the iteration.
    IClassLoaderDeprecationListener[] snapshot;
    synchronized (classLoaderDeprecationListeners)
    {
      snapshot = classLoaderDeprecationListeners.toArray(new IClassLoaderDeprecationListener[classLoaderDeprecationListeners.size()]);
    }
    for (IClassLoaderDeprecationListener listener : snapshot)
    {
      if (listener != null)
      {
        listener.classLoaderDeprecated();
      }
    }
  }

  public void addClassLoaderDeprecationListener(IClassLoaderDeprecationListener deprecationListener)
  {
    synchronized (classLoaderDeprecationListeners)
    {
      classLoaderDeprecationListeners.add(deprecationListener);
    }
  }

  public void removeClassLoaderDeprecationListener(IClassLoaderDeprecationListener deprecationListener)
  {
    synchronized (classLoaderDeprecationListeners)
    {
      classLoaderDeprecationListeners.remove(deprecationListener);
    }
  }

  public ClassPathRepository getClassPathRepository()
  {
    return classPathRepository;
  }

  boolean hasParentChanged()
  {
    // True only when a loader exists and its parent is not the parent holder's current loader.
    if (classLoader != null
            && classLoader.getParent() != parent.getClassLoader())
    {
      return true;
    }
    return false;
  }

  private static Path getOrCreateIarJarTempCache() throws IOException
  {
    // Recreated when never set or deleted from disk; the directory is cleaned and deleted at JVM
    // exit.
    if (iarJarTempCache == null
            || Files.notExists(iarJarTempCache))
    {
      iarJarTempCache = TemporaryDirectory.create().prefix("ivy-iar-jar-cache").cleanAndDeleteOnExit().toPath();
    }
    return iarJarTempCache;
  }

}
