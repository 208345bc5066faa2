/*
 * Builds and caches script engines and the class repositories they resolve types through, in
 * concurrent maps keyed by id. An engine is made on first request for a configuration id. Its
 * holder's parent chain is then turned into repositories: a parentless holder maps to the global
 * repository, and every other holder gets a cached repository chained to its parent's. The
 * constructor sets up the global repository, the engine configuration and the shared function
 * repository. doStart caches the global holder, and doStop empties both caches.
 */
package ch.veltavan.ivy.scripting.impl;

import ch.veltavan.api.API;
import ch.veltavan.di.DI;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;
import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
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

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
@SuppressWarnings("restriction")
public class IvyScriptManager extends AbstractManager implements IIvyScriptManager
{
  
  /**
   * Keeps each holder with its repository, so lookups by class loader can scan the holders and
   * lookups by id can return the repository.
   */
  public record Cache(IIvyScriptClassLoaderHolder holder, IIvyScriptClassRepository repo) {}

  private final List<IProjectIvyScriptClassProvider> projectClassProviders = new ArrayList<>();
  private final IvyFunctionRepository globalFunctionRepository;
  private final IvyScriptClassRepository globalClassRepository;
  private final ScriptEngineConfiguration globalScriptEngineConfig;
  private final Map<String, IvyScriptEngine> engines = new ConcurrentHashMap<>();
  /**
   * Keyed by holder id. It holds the global entry only after doStart. Other entries are added
   * lazily by getOrCreateClassRepository and removed by releaseScriptEngine or doStop.
   */
  private final Map<String, Cache> classRepositories = new ConcurrentHashMap<>();

  @Inject
  public IvyScriptManager(GlobalClassLoaderProvider classLoaderProvider)
  {
    var globalClassLoaderHolder = new GlobalClassLoaderHolder(classLoaderProvider);
    globalClassRepository = IvyScriptClassRepository.global(this, globalClassLoaderHolder);
    globalScriptEngineConfig = ScriptEngineConfiguration.createGlobal(globalClassLoaderHolder);
    globalFunctionRepository = new IvyFunctionRepository();
    // The math library takes its number class from the global repository, so that repository must
    // be built before this call.
    globalFunctionRepository.addLibrary(new MathLibrary(globalClassRepository.getNumberClass()));
    globalFunctionRepository.addLibrary(ThrowExceptionHandlerNotAvailableExceptionFunction.class,
            globalClassRepository);
    // These are static registration calls, so they run again each time a manager is constructed.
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
  public IvyScriptEngine getOrCreateScriptEngine(ScriptEngineConfiguration engineConfig)
  {
    API.checkParameterNotNull(engineConfig, "engineConfig");
    // computeIfAbsent runs createEngine at most once per id, so callers that pass configurations
    // with the same id share one engine.
    return engines.computeIfAbsent(engineConfig.id(), s -> createEngine(engineConfig));
  }

  private IvyScriptEngine createEngine(ScriptEngineConfiguration engineConfig)
  {
    IIvyScriptClassLoaderHolder classLoaderHolder = engineConfig.getClassLoaderHolder();
    IIvyScriptClassRepository classRepo = getOrCreateClassRepository(classLoaderHolder);
    ImportManager importManager = ImportManager.createForProject(classRepo);
    return new IvyScriptEngine(engineConfig, globalFunctionRepository, classRepo, importManager);
  }
  
  @Override
  public IIvyScriptEngine createStandaloneScriptEngine()
  {
    return getOrCreateScriptEngine(globalScriptEngineConfig);
  }

  @Override
  public void releaseScriptEngine(ScriptEngineConfiguration scriptEngineConfig)
  {
    // The engine is removed by configuration id and its repository by holder id. The lock keeps
    // both removals together with respect to the other release method and doStop.
    synchronized (this)
    {
      this.engines.remove(scriptEngineConfig.id());
      this.classRepositories.remove(scriptEngineConfig.getClassLoaderHolder().id());
    }
  }

  @Override
  public void releaseScriptEngine(String projectClassHolderId)
  {
    synchronized (this)
    {
      this.engines.remove(projectClassHolderId);
      this.classRepositories.remove(projectClassHolderId);
    }
  }

  public IIvyScriptClassRepository getOrCreateClassRepository(IIvyScriptClassLoaderHolder classLoaderHolder)
  {
    // Ancestors are resolved first. For the chain project, then parent, then global, the global
    // repository is returned for the parent's parent. Next the parent's repository is created and
    // cached under its id. Then the project's repository is created with the parent's as its
    // parent.
    IIvyScriptClassLoaderHolder parentHolder = classLoaderHolder.getParent();
    if (parentHolder == null)
    {
      return globalClassRepository;
    }
    
    var parentRepo = (IvyScriptClassRepository)getOrCreateClassRepository(parentHolder);
    return classRepositories.computeIfAbsent(classLoaderHolder.id(), s ->
            createClassRepository(parentRepo, classLoaderHolder)).repo();
  }
  
  private Cache createClassRepository(IvyScriptClassRepository parentRepo, IIvyScriptClassLoaderHolder holder)
  {
    // The project check comes first. A holder that is both a project and a changeable holder
    // therefore gets a project repository, wrapped in a proxy. Holders of neither kind get an
    // unchangeable repository.
    if (holder instanceof IIvyScriptProjectClassLoaderHolder)
    {
      var projectHolder = (IIvyScriptProjectClassLoaderHolder)holder;
      return new Cache(holder, new IvyScriptClassRepositoryProxy(IvyScriptClassRepository.project(this, parentRepo, projectHolder)));
    }
    else
    if (holder instanceof IIvyScriptChangeableClassLoaderHolder)
    {
      IIvyScriptChangeableClassLoaderHolder changableHolder = (IIvyScriptChangeableClassLoaderHolder)holder;
      return new Cache(holder, IvyScriptClassRepository.changeable(this, parentRepo, changableHolder));
    }
    return new Cache(holder, IvyScriptClassRepository.unchangeable(this, parentRepo, holder));
  }

  public IIvyScriptClassRepository getClassRepositoryFor(ClassLoader classLoader)
  {
    IIvyScriptClassLoaderHolder holder = getClassLoaderHolderFor(classLoader);
    if (holder == null)
    {
      return null;
    }
    return getClassRepositoryFor(holder);
  }
  
  public IIvyScriptClassRepository getClassRepositoryFor(IIvyScriptClassLoaderHolder holder)
  {
    Cache cache = classRepositories.get(holder.id());
    IIvyScriptClassRepository classRepo = null;
    // On a miss the repository is created. For a parentless holder that returns the global
    // repository without caching it.
    if (cache == null)
    {
      classRepo = getOrCreateClassRepository(holder);
    }
    else
    {
      classRepo = cache.repo();
    }
    // Removes any wrapper, such as the project proxy, so callers get the repository underneath.
    return AbstractIvyScriptClassRepositoryWrapper.getWrappedClassRepository(classRepo);
  }

  private IIvyScriptClassLoaderHolder getClassLoaderHolderFor(ClassLoader classLoader)
  {
    // Returns the first cached holder that claims the loader, in the map's unspecified iteration
    // order. The global holder also claims null and the system loader, so when several holders
    // claim a loader, which one wins is not fixed. Returns null when nothing is cached.
    for (Cache cache : classRepositories.values())
    {
      IIvyScriptClassLoaderHolder holder = cache.holder();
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
    IIvyScriptClassLoaderHolder holder = globalClassRepository.getClassLoaderHolder();
    // getOrCreateClassRepository never stores the global repository itself. This entry is what
    // lets class loader lookups and the info report include it.
    classRepositories.put(holder.id(), new Cache(holder, globalClassRepository));
  }

  @Override
  public void doStop()
  {
    IvyAdapterRuleRepository.destroyInstance();
    synchronized (this)
    {
      engines.clear();
      classRepositories.clear();
    }
  }

  @Override
  public void addProjectClassProvider(IProjectIvyScriptClassProvider classProvider)
  {
    // This is an ArrayList with no locking. getProjectClassProviders returns this same list, so
    // callers see it, and any change they make, directly.
    projectClassProviders.add(classProvider);
  }

  @Override
  public void removeProjectClassProvider(IProjectIvyScriptClassProvider classProvider)
  {
    projectClassProviders.remove(classProvider);
  }

  public List<IProjectIvyScriptClassProvider> getProjectClassProviders()
  {
    return projectClassProviders;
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
    return DI.get(IvyScriptManager.class);
  }
  
  public String getClassRepositoriesInfo()
  {
    StringBuilder reposInfo = new StringBuilder();
    for(Map.Entry<String,Cache> repo : classRepositories.entrySet())
    {
      // Entries are separated by newlines, one per holder, for example "Holder: global
      // ClassLoader: ... Repo: Cache[holder=..., repo=...]".
      if (! reposInfo.isEmpty())
      {
        reposInfo.append("\n");
      }
      reposInfo.append("Holder: ").append(repo.getKey());
      reposInfo.append(" ClassLoader: ");
      try
      {
        // getClassLoader is declared to throw IllegalStateException. If it does, the message is
        // written in place of the loader, so one failing holder does not abort the report.
        ClassLoader cl = repo.getValue().holder().getClassLoader();
        reposInfo.append(cl);
      }
      catch (Exception ex)
      {
        reposInfo.append(ex.getMessage());
      }
      reposInfo.append(" Repo: ").append(repo.getValue());
    }
    return reposInfo.toString();
  }
}
