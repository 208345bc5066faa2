package ch.veltavan.ivy.scripting;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.impl.IvyScriptManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import com.google.inject.ImplementedBy;

/**
 * Guice uses IvyScriptManager as the implementation only when no explicit binding exists for this
 * interface.
 */
@ImplementedBy(IvyScriptManager.class)
public interface IIvyScriptManager extends IManager
{
  /**
   * Public name constant kept as a plain string so other modules can refer to the same key without
   * sharing a class.
   */
  public static final String NAMED_SERVER_CLASS_LOADER = "ch.veltavan.ivy.scripting.ServerClassLoader"; 

  /**
   * Get a ivy script engine by his configuration
   * Create this engine
   * @param config
   * @return IvyScriptEngine for for a project, using a engine id as unique name to avoid multiple engines for this project
   */
  IIvyScriptEngine getOrCreateScriptEngine(ScriptEngineConfiguration config);

	/**
	 * Create a new standalone engine for a project
	 * @return IvyScriptEngine IvyScriptEngine for a project, using a generic unique name
	 */
  IIvyScriptEngine createStandaloneScriptEngine();
  
  /**
	 * removes a IvyScriptEngine from the server side pool
	 * @param config
	 */
	void releaseScriptEngine(ScriptEngineConfiguration config);

  /**
   * removes a IvyScriptEngine from the server side pool
   * @param engineName the engine name given by {@link ScriptEngineConfiguration}
   */
	void releaseScriptEngine(String engineName);

	/**
	 * Add a function library to the ivy script manager, each engine created after
	 * calling this will have the library added automatically.
	 * - so please invokke this before creating new engines
	 * @param lib
	 */
	void addLibrary(IIvyFunctionLibrary lib);
	
	/**
	 * add a java class as a ivy script library. All public static java methods will be
	 * added as ivy script functions to the engine.
	 * Please cache the engine via {@link IIvyScriptManager#getOrCreateScriptEngine(ScriptEngineConfiguration)}
	 * - otherwise a new engine instance is created for every method execution of every caller.
	 * @param clazz
	 */
  void addLibrary(Class<?> clazz);
  
	/**
	 * adds a {@link IProjectIvyScriptClassProvider} to the ivyscript manager
	 * @param provider
	 */
  void addProjectClassProvider(IProjectIvyScriptClassProvider provider);

  /**
   * removes the provider from the list
   * @param provider
   */
  void removeProjectClassProvider(IProjectIvyScriptClassProvider provider);

  /**
   * the global scripting class repository containing all classes of the ivy server.
   * does <b>NOT</b> include any class from projects   
   * @return the global ivy script class repository
   */
  IIvyScriptClassRepository getGlobalIvyScriptClassRepository();
  

  /**
   * Looked up through DI on every call rather than cached here, so the result follows the active
   * bindings, by default IvyScriptManager.
   */
  static IIvyScriptManager instance() {
    return DI.get(IIvyScriptManager.class);
  }
}
