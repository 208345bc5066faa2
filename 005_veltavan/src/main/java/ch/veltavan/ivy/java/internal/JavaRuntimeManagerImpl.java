/*
 * Creates, refreshes and disposes project Java runtimes through a project cache, and keeps a web
 * app class loader holder per application in an app cache. A runtime is built on first request. On
 * refresh its loader is rebuilt only when its required projects or its parent loader changed. On
 * invalidation its script engine is released and its jar files are closed. Script engines and
 * application class loaders are also handed out here, derived from the project's or the
 * application's loaders.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.ApplicationManager;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.cache.AppCache;
import ch.veltavan.ivy.application.app.cache.AppCacheRegistry;
import ch.veltavan.ivy.application.classloader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.cache.ProjectCache;
import ch.veltavan.ivy.application.project.cache.ProjectCacheRegistry;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.java.JavaRuntimeManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.ScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
@StartAfter(ApplicationManager.class)
public final class JavaRuntimeManagerImpl extends AbstractManager implements JavaRuntimeManager
{
  private final ProjectCache<JavaRuntimeImpl> javaRuntimes;
  private final AppCache<WebAppClassLoaderHolder> webAppClassLoaderHolders;
  private final IvyWebAppClassLoaderProvider webAppClassLoaderProvider;

  @Inject
  public JavaRuntimeManagerImpl(IvyWebAppClassLoaderProvider webAppClassLoaderProvider)
  {
    // The create, refresh and invalidate callbacks are this class's own methods, so each cached
    // runtime's lifecycle passes through them.
    javaRuntimes = ProjectCacheRegistry.instance()
            .create(this::createJavaRuntime, this::refreshJavaRuntime, false, this::invalidateJavaRuntime);
    webAppClassLoaderHolders = AppCacheRegistry.instance().create(this::createWebAppClassLoaderHolder, null);
    this.webAppClassLoaderProvider = webAppClassLoaderProvider;
  }

  @Override
  public String getName()
  {
    return "Java Runtime Manager";
  }

  public JavaRuntime getOrCreateJavaRuntime(ProjectModel projectModel)
  {
    Project project = Project.of(projectModel);
    // Returns the cached runtime for the project and calls createJavaRuntime only when none is
    // cached.
    return javaRuntimes.computeIfAbsent(project);
  }

  @Override
  public IIvyScriptEngine getOrCreateIvyScriptEngine(ProjectModel project)
  {
    IClassLoaderHolder classLoaderHolder = JavaRuntime.of(project).getClassLoaderHolder();
    // The engine configuration is derived from the runtime's class loader holder, the same way
    // invalidateJavaRuntime derives it to release the engine.
    ScriptEngineConfiguration engine = ScriptEngineConfiguration.createForProject(classLoaderHolder);
    return IIvyScriptManager.instance().getOrCreateScriptEngine(engine);
  }

  @Override
  public AppClassLoader appClassLoader(Application app)
  {
    // Locking the application object serializes calls for one application. Each call still returns
    // a new AppClassLoaderImpl around the web app loader the provider returns at that moment.
    synchronized (app)
    {
      ClassLoader webappClassLoader = webAppClassLoaderProvider.get(app);
      return new AppClassLoaderImpl(webappClassLoader, app);
    }
  }

  private WebAppClassLoaderHolder createWebAppClassLoaderHolder(Application app)
  {
    // The holder the Java configuration manager keeps for the application; the project holders
    // taken from the Java configurations have it as parent.
    var application = IApplicationRepository.instance().findById(app.id()).orElseThrow();
    return (WebAppClassLoaderHolder) IJavaConfigurationManager.instance().getWebAppClassLoaderHolder(application);
  }

  private JavaRuntimeImpl createJavaRuntime(Project project)
  {
    // The application's holder comes from the app cache, which creates it on first use, and is
    // shared by the application's projects.
    WebAppClassLoaderHolder parentHolder = webAppClassLoaderHolders.computeIfAbsent(project.app());
    return new JavaRuntimeImpl(parentHolder, project.model());
  }

  public void refreshJavaRuntime(JavaRuntime javaRuntime)
  {
    var java = (JavaRuntimeImpl) javaRuntime;
    // The loader is reinstantiated before the new required list is recorded. When the check is
    // false, the current loader and list are kept. For example, a project that gained a dependency
    // gets a fresh loader, and its stored list then includes that dependency.
    if (java.needsToReinstantiateClassLoader())
    {
      java.getClassLoaderHolder().reinstantiateClassLoader();
      java.updateRequiredProjects();
    }
  }

  private void invalidateJavaRuntime(JavaRuntimeImpl java)
  {
    // The script engine is released under the project's engine configuration before the loader's
    // jar files are closed.
    IIvyScriptManager.instance().releaseScriptEngine(ScriptEngineConfiguration.createForProject(java.getClassLoaderHolder()));
    java.shutdownAndCloseAllJarFiles();
  }
}
