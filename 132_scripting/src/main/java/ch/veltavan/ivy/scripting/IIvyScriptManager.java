package ch.veltavan.ivy.scripting;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.impl.IvyScriptManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import com.google.inject.ImplementedBy;

/**
 * Without an explicit binding, Guice builds IvyScriptManager for this interface.
 */
@ImplementedBy(IvyScriptManager.class)
public interface IIvyScriptManager extends IManager
{
  /**
   * The core ivy {@link ClassLoader} that can be provided by the {@link GlobalClassLoaderProvider}  
   */
  String NAMED_SERVER_CLASS_LOADER = "ch.veltavan.ivy.scripting.ServerClassLoader";
  
  /**
   * Creates a new {@link IIvyScriptEngine} and adds it to the registry
   * @param config the config for the new engine
   * @return the {@link IIvyScriptEngine}
   */
  IIvyScriptEngine createScriptEngine(ScriptEngineConfiguration config);

  /**
   * Gets the {@link IIvyScriptEngine} of an equal configuration from the registry, or creates it
   * @param config the config of the engine
   * @return the {@link IIvyScriptEngine}
   */
  IIvyScriptEngine getOrCreateScriptEngine(ScriptEngineConfiguration config);
  
  /**
   * Creates a standalone Engine independent of any projects
   * @return the new engine
   */
  IIvyScriptEngine createStandaloneScriptEngine();
  
  /**
   * Removes the {@link IIvyScriptEngine} from the registry to garbage collect it
   * @param engine the engine to be removed
   */
  void releaseScriptEngine(IIvyScriptEngine engine);

  /**
   * Removes the {@link IIvyScriptEngine} of an equal configuration from the registry
   * @param config the config of the engine to be removed
   */
  void releaseScriptEngine(ScriptEngineConfiguration config);
  
  /**
   * Adds a given library to the manager
   * @param library the library that should be added
   */
  void addLibrary(IIvyFunctionLibrary library);

  /**
   * Adds a given library to the manager
   * @param libraryClass the library that should be added
   */
  void addLibrary(Class<?> libraryClass);

  /**
   * Attach a {@link IProjectIvyScriptClassProvider} this manager so a project can provide
   * classes that are dynamically generated from the project.
   * For example this could be used to provide a class implementation for each process model.
   * 
   * @param classProvider the project class provider
   */
  void addProjectClassProvider(IProjectIvyScriptClassProvider classProvider);

  /**
   * Detach a {@link IProjectIvyScriptClassProvider} from this manager so that
   * this provider is no longer available to provide any project specific classes.
   * 
   * @param classProvider the project class provider
   */
  void removeProjectClassProvider(IProjectIvyScriptClassProvider classProvider);

  /**
   * Adds a provider that supplies the ivy classes of certain java classes (e.g. rich dialog panels).
   * @param classProvider provider to add
   */
  void addClassProvider(IIvyScriptClassProvider classProvider);

  void removeClassProvider(IIvyScriptClassProvider classProvider);

  /**
   * The global (not project specific) class repository
   * used for all global classes like java classes or to resolve global
   * (public) Bpm element types like roles or signal events.
   * @return the global ivy script class repository
   */
  IIvyScriptClassRepository getGlobalIvyScriptClassRepository();

  /**
   * @return the ivy script manager
   */
  static IIvyScriptManager instance()
  {
    // Looked up from the global injector on every call. Whether callers share one manager depends
    // on how the injector scopes IvyScriptManager, not on this method.
    return DiCore.getGlobalInjector().getInstance(IIvyScriptManager.class);
  }
}
