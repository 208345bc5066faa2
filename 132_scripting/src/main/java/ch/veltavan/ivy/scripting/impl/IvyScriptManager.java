/*
 * Singleton manager that builds IvyScript engines and the class repositories they resolve types
 * with. Engines are cached per configuration in a map guarded by synchronized(this). Class
 * repositories are cached per class loader holder and chained from child holder to parent up to
 * the global repository, which the constructor builds from the injected global class loader.
 * doStart registers the global repository so lookups by class loader can find it, and doStop
 * clears both caches. Releasing an engine drops its cache entries.
 */
package ch.veltavan.ivy.scripting.impl;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;
import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.ScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.function.impl.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.function.impl.MathLibrary;
import ch.veltavan.ivy.scripting.function.impl.ThrowExceptionHandlerNotAvailableExceptionFunction;
import ch.veltavan.ivy.scripting.imprt.ImportManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.system.impl.AbstractIvyScriptClassRepositoryWrapper;
import ch.veltavan.ivy.scripting.system.impl.IvyScriptClassRepository;
import ch.veltavan.ivy.scripting.system.impl.IvyScriptClassRepositoryProxy;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.IvyInitializationRuleRepository;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Singleton
public class IvyScriptManager extends AbstractManager implements IIvyScriptManager
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptManager.class);
  private final List<IProjectIvyScriptClassProvider> projectClassProviders = new ArrayList<>();
  /**
   * Copy-on-write, so callers iterating the list from getClassProviders see a stable snapshot
   * while providers are added or removed.
   */
  private final List<IIvyScriptClassProvider> classProviders = new CopyOnWriteArrayList<>();
  private final IvyFunctionRepository globalFunctionRepository;

  private final IvyScriptClassRepository globalClassRepository;
  
  private final ScriptEngineConfiguration defaultEngineConfig;
  /**
   * Keyed by configuration equality; only read or written inside synchronized(this).
   */
  private final Map<ScriptEngineConfiguration, IvyScriptEngine> engines = new HashMap<>();
  /**
   * Concurrent map so computeIfAbsent creates at most one repository per holder. The global holder
   * is absent until doStart puts it in.
   */
  private final Map<IIvyScriptClassLoaderHolder, IIvyScriptClassRepository> classRepositories = new ConcurrentHashMap<>();
    
  @Inject
  public IvyScriptManager(GlobalClassLoaderProvider classLoaderProvider)
  {
    // The same holder backs both the global repository and the default configuration, so engines
    // for the default configuration resolve classes through the global repository.
    GlobalClassLoaderHolder globalClassLoaderHolder = new GlobalClassLoaderHolder(classLoaderProvider); 
    globalClassRepository = IvyScriptClassRepository.global(this, globalClassLoaderHolder);
    defaultEngineConfig = ScriptEngineConfiguration.createDefault(globalClassLoaderHolder);
    
    globalFunctionRepository = new IvyFunctionRepository();
    // Needs the number class from the global repository, so it must run after
    // globalClassRepository is assigned.
    globalFunctionRepository.addLibrary(new MathLibrary(globalClassRepository.getNumberClass()));
    globalFunctionRepository.addLibrary(ThrowExceptionHandlerNotAvailableExceptionFunction.class,
            globalClassRepository);
    
    // add ivy types default values and invalid values
    IvyDefaultValues.addDefaultValueProvider(IvyInitializationRuleRepository.getInstance());
    IvyInvalidValues.addInvalidValueProvider(IvyInitializationRuleRepository.getInstance());
  }
  
  @Override
  public void addLibrary(IIvyFunctionLibrary library)
  {
    globalFunctionRepository.addLibrary(library);
  }

  @Override
  public void addLibrary(Class<?> staticLibrary)
  {
    globalFunctionRepository.addLibrary(staticLibrary, globalClassRepository);
  }

  @Override
  public IIvyScriptEngine createScriptEngine(ScriptEngineConfiguration engineConfig)
  {
    // Checked before locking, so a null configuration fails without touching the engine cache.
    API.checkParameterNotNull(engineConfig, "engineConfig");
    synchronized (this)
    {
      var engine = engines.get(engineConfig);
      // A second request for an equal configuration returns the cached engine and keeps its
      // original configuration object.
      if (engine != null)
      {
        warnEngineAlreadyCreated(engineConfig);
        return engine;
      }
      
      var classLoaderHolder =  engineConfig.getClassLoaderHolder();
      // Resolves the repository chain for the configuration's holder first; the import manager and
      // the engine both use that repository.
      IIvyScriptClassRepository classRepo = getOrCreateClassRepository(classLoaderHolder); 
      var importManager = ImportManager.createForProject(classRepo, engineConfig.getProjectImportInitializer());
      engine = new IvyScriptEngine(
              engineConfig,
              globalFunctionRepository,
              classRepo,
              importManager);
      engines.put(engineConfig, engine);
      return engine;
    }
  }

  @Override
  public IIvyScriptEngine getOrCreateScriptEngine(ScriptEngineConfiguration engineConfig)
  {
    // Unlike createScriptEngine, an engine that already exists is returned without a warning.
    synchronized (this)
    {
      var engine = engines.get(engineConfig);
      if (engine != null)
      {
        return engine;
      }
      // Re-enters the same monitor, which Java allows. The engine is known to be absent here, so
      // no warning is logged.
      return createScriptEngine(engineConfig);
    }
  }

  private void warnEngineAlreadyCreated(ScriptEngineConfiguration engineConfig)
  {
    // Identity check, so repeated createStandaloneScriptEngine calls stay silent, while an equal
    // but distinct configuration object still warns.
    if (engineConfig == getDefaultEngineConfig()) {
      return;
    }
    LOGGER.warn("IvyScriptEngine is already defined for engine configuration ``{0}``, ignoring given engine configuration.", //$NON-NLS-1$
        engineConfig);
  }

  @Override
  public IIvyScriptEngine createStandaloneScriptEngine()
  {
    // After the first call this returns the cached engine for the default configuration.
    return createScriptEngine(getDefaultEngineConfig());
  }

  public ScriptEngineConfiguration getDefaultEngineConfig()
  {
    return defaultEngineConfig;
  }
  
  @Override
  public void releaseScriptEngine(IIvyScriptEngine scriptEngine)
  {
    synchronized (this)
    {
      engines.remove(scriptEngine.getConfiguration());
      // Drops the holder's repository too, so a later engine for a holder with a parent gets a
      // newly built repository.
      classRepositories.remove(scriptEngine.getConfiguration().getClassLoaderHolder());        
    }
  }

  @Override
  public void releaseScriptEngine(ScriptEngineConfiguration engineConfig)
  {
    synchronized (this)
    {
      engines.remove(engineConfig);
      classRepositories.remove(engineConfig.getClassLoaderHolder());
    }
  }

  public IIvyScriptClassRepository getOrCreateClassRepository(IIvyScriptClassLoaderHolder classLoaderHolder)
  {
    // Recursion walks up the parent chain. For a project holder whose parent is a changeable
    // holder whose parent is global, the changeable repository is built first and becomes the
    // project repository's parent.
    var parentHolder = classLoaderHolder.getParent();
    if (parentHolder == null)
    {
      return globalClassRepository;
    }
    // The parent is resolved before computeIfAbsent, so the recursive call never runs inside the
    // map's mapping function.
    IvyScriptClassRepository parentRepo = (IvyScriptClassRepository) getOrCreateClassRepository(parentHolder);
    return classRepositories.computeIfAbsent(
            classLoaderHolder,
            holder -> createClassRepository(parentRepo, holder));
  }

  private IIvyScriptClassRepository createClassRepository(
          IvyScriptClassRepository parentRepo,
          IIvyScriptClassLoaderHolder holder)
  {
    if (holder instanceof IIvyScriptProjectClassLoaderHolder projectHolder)
    {
      // Project repositories are stored wrapped in a proxy. getClassRepositoryFor unwraps them
      // before returning.
      return new IvyScriptClassRepositoryProxy(IvyScriptClassRepository.project(this, parentRepo, projectHolder));
    }
    else if (holder instanceof IIvyScriptChangeableClassLoaderHolder changableHolder)
    {
      return IvyScriptClassRepository.changeable(
              this,
              parentRepo,
              changableHolder);
    }
    
    // Any other holder type with a parent is rejected. Because the exception leaves
    // computeIfAbsent, no entry is stored for that holder.
    throw new IllegalArgumentException("Given class loader holder must be a " //$NON-NLS-1$
            + IIvyScriptProjectClassLoaderHolder.class.getSimpleName() + " or a " //$NON-NLS-1$ 
            + IIvyScriptChangeableClassLoaderHolder.class.getSimpleName() + "."); //$NON-NLS-1$
  }
  
  public IIvyScriptClassRepository getClassRepositoryFor(ClassLoader classLoader)
  {
    // Returns null when no registered holder claims the loader, for example before doStart has
    // registered the global holder.
    IIvyScriptClassLoaderHolder holder = getClassLoaderHolderFor(classLoader);
    if (holder == null)
    {
      return null;
    }
    return getClassRepositoryFor(holder);
  }
  
  public IIvyScriptClassRepository getClassRepositoryFor(IIvyScriptClassLoaderHolder holder)
  {
    IIvyScriptClassRepository classRepo = classRepositories.get(holder);
    if (classRepo == null)
    {
      // Fallback for holders not yet cached: builds the chain as getOrCreateClassRepository does.
      classRepo = getOrCreateClassRepository(holder);
    }
    // Callers get the inner repository rather than any proxy stored in the map.
    return AbstractIvyScriptClassRepositoryWrapper.getWrappedClassRepository(classRepo);
  }

  private IIvyScriptClassLoaderHolder getClassLoaderHolderFor(ClassLoader classLoader)
  {
    // Linear scan over cached holders. The first holder whose isMyClassLoader matches wins, in the
    // map's unspecified iteration order.
    for (IIvyScriptClassLoaderHolder holder : classRepositories.keySet())
    {
      if (holder.isMyClassLoader(classLoader))
      {
        return holder;
      }
    }
    return null;
  }
  
  @Override
  public String getName()
  {
    return "IvyScript Manager";
  }

  @Override
  public void doStart()
  {
    // getOrCreateClassRepository returns the global repository without consulting the map, so this
    // entry exists only so getClassLoaderHolderFor can find the global holder.
    classRepositories.put(globalClassRepository.getClassLoaderHolder(), globalClassRepository);
  }
  
  @Override
  public void doStop()
  {
    IvyAdapterRuleRepository.destroyInstance();  
    // Both caches are cleared under the same lock that engine creation and release use.
    synchronized (this)
    {
      engines.clear();
      classRepositories.clear();
    }
  }
  
  @Override
  public void addProjectClassProvider(IProjectIvyScriptClassProvider classProvider)
  {
    projectClassProviders.add(classProvider);
  }
  
  @Override
  public void removeProjectClassProvider(IProjectIvyScriptClassProvider classProvider)
  {
    projectClassProviders.remove(classProvider);
  }

  public List<IProjectIvyScriptClassProvider> getProjectClassProviders()
  {
    // Returns the live list, not a copy.
    return projectClassProviders;
  }

  @Override
  public void addClassProvider(IIvyScriptClassProvider classProvider)
  {
    classProviders.add(classProvider);
  }

  @Override
  public void removeClassProvider(IIvyScriptClassProvider classProvider)
  {
    classProviders.remove(classProvider);
  }

  public List<IIvyScriptClassProvider> getClassProviders()
  {
    return classProviders;
  }

  @Override
  public IIvyScriptClassRepository getGlobalIvyScriptClassRepository()
  {
    return globalClassRepository;
  }

  public IIvyScriptClassLoaderHolder getGlobalClassLoaderHolder()
  {
    return globalClassRepository.getClassLoaderHolder();
  }
  
  public static IvyScriptManager instance()
  {
    // Resolves the singleton from the global injector, so it only works once that injector is set
    // up.
    return DiCore.getGlobalInjector().getInstance(IvyScriptManager.class);
  }
}
