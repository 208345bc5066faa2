/*
 * Builds a standalone validation script engine from a Jandex index whose loader is not a project
 * loader, and brackets it with setup and teardown of process-wide state. The constructor points
 * the global loader at the system class loader, registers the index's loader for system classes,
 * starts the script manager and obtains an engine. close releases that engine, stops the manager,
 * and resets the system classes and the DI core.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.di.DI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.config.index.impl.JandexIndex;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.ScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IvySysClasses;

public class MavenIvyScriptEngineProvider implements IvyScriptEngineProvider
{
  private final IIvyScriptEngine engine;

  public MavenIvyScriptEngineProvider(JavaIndex index, ProjectModel project)
  {
    if (!(index instanceof JandexIndex))
    {
      throw new IllegalArgumentException("Parameter index implementation is not supported");
    }
    var jandexIndex = (JandexIndex) index;
    var classLoader = jandexIndex.classLoader();
    // Project loaders are rejected, and the index's loader is used directly as the engine's
    // loader.
    if (classLoader instanceof IvyProjectClassLoader)
    {
      throw new IllegalArgumentException("Given class loader " + classLoader + " is not supported");
    }

    DI.get(GlobalClassLoaderProvider.class).setLoader(ClassLoader.getSystemClassLoader());
    IvySysClasses.setup(classLoader);
    var classLoaderHolder = new ValidationProjectClassLoaderHolder(classLoader, project.name());
    var engineConfig = ScriptEngineConfiguration.createForValidation(classLoaderHolder);
    var manager = IIvyScriptManager.instance();
    manager.start();
    engine = manager.getOrCreateScriptEngine(engineConfig);
  }

  @Override
  public IIvyScriptEngine get()
  {
    return engine;
  }

  @Override
  public void close()
  {
    var manager = IIvyScriptManager.instance();
    // The engine is released under its own configuration before the manager is stopped.
    manager.releaseScriptEngine(engine.getConfiguration());
    manager.stop();
    IvySysClasses.reset();
    DiCore.reset();
  }
}
