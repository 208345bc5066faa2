/*
 * Singleton that creates and caches IvyScript engines per engine configuration and class
 * repositories per class loader holder, with repositories forming a tree whose root is the global
 * repository built in the constructor. createScriptEngine resolves a holder to its repository by
 * recursing up the holder's parents, wraps it with an import manager and caches the engine until
 * releaseScriptEngine or doStop. doStart must run before class loader lookups can find the global
 * holder, because only it puts the global repository into the holder map. Engine access is guarded
 * by the manager's own lock, while the repository map is concurrent because lookups also happen
 * outside that lock.
 */
package ch.veltavan.ivy.scripting.internal;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.scripting.IImportProvider;
import ch.veltavan.ivy.scripting.IIvyScriptChangeableClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.ivy.scripting.IProjectIvyScriptClassProvider;
import ch.veltavan.ivy.scripting.ScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.internal.function.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.internal.function.MathLibrary;
import ch.veltavan.ivy.scripting.internal.function.ThrowExceptionHandlerNotAvailableExceptionFunction;
import ch.veltavan.ivy.scripting.internal.language.IvyScriptEngine;
import ch.veltavan.ivy.scripting.internal.system.AbstractIvyScriptClassRepositoryWrapper;
import ch.veltavan.ivy.scripting.internal.system.IvyScriptClassRepository;
import ch.veltavan.ivy.scripting.internal.system.IvyScriptClassRepositoryProxy;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.IvyInitializationRuleRepository;
import ch.veltavan.ivy.scripting.util.ImportManager;
import ch.veltavan.ivy.server.GlobalClassLoaderProvider;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.AdapterRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class IvyScriptManager extends AbstractManager implements IIvyScriptManager {

  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptManager.class);

  /**
   * Changed only through add and removeProjectClassProvider; getProjectClassProviders hands out
   * this same list instance.
   */
  private final List<IProjectIvyScriptClassProvider> projectClassProviders = new ArrayList<>();
  private final IvyFunctionRepository globalFunctionRepository;
  private final IvyScriptClassRepository globalClassRepository;
  private final ScriptEngineConfiguration defaultEngineConfig;
  /**
   * Read and written only inside synchronized (this) blocks, so a plain HashMap is used; keys are
   * compared by the configuration's equals and hashCode.
   */
  private final Map<ScriptEngineConfiguration, IvyScriptEngine> engines = new HashMap<>();
  /**
   * Holds child repositories created on demand plus the global repository added in doStart;
   * concurrent because getClassRepositoryFor and getClassLoaderHolderFor read it without the lock.
   */
  private final Map<IIvyScriptClassLoaderHolder, IIvyScriptClassRepository> classRepositories = new ConcurrentHashMap<>();
  private final AdapterRegistry adapterRegistry = new AdapterRegistry();
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Inject
  public IvyScriptManager(GlobalClassLoaderProvider classLoaderProvider) {
    // The raw cast turns the provider into a Provider of ClassLoader, which is why the unchecked
    // and rawtypes warnings are suppressed. The same holder feeds the global repository and the
    // default configuration, so standalone engines resolve to the global repository.
    var globalClassLoaderHolder = new GlobalClassLoaderHolder((Provider) classLoaderProvider);
    globalClassRepository = IvyScriptClassRepository.global(this, globalClassLoaderHolder);
    defaultEngineConfig = ScriptEngineConfiguration.createDefault(globalClassLoaderHolder);

    globalFunctionRepository = new IvyFunctionRepository();
    // The math library takes the global repository's number class, so the global repository has to
    // exist before any library is added.
    globalFunctionRepository.addLibrary(new MathLibrary(globalClassRepository.getNumberClass()));
    globalFunctionRepository.addLibrary(ThrowExceptionHandlerNotAvailableExceptionFunction.class, globalClassRepository);
    // Static registrations: every construction adds the initialization rule repository again as a
    // provider of default and invalid values.
    IvyDefaultValues.addDefaultValueProvider(IvyInitializationRuleRepository.getInstance());
    IvyInvalidValues.addInvalidValueProvider(IvyInitializationRuleRepository.getInstance());
  }

  /**
   * @param library the global library to add
   */
  @Override
  public void addLibrary(IIvyFunctionLibrary library) {
    globalFunctionRepository.addLibrary(library);
  }

  /**
   * Adds a static library to the global function library repository
   * @param staticLibrary the static library to add
   */
  @Override
  public void addLibrary(Class<?> staticLibrary) {
    globalFunctionRepository.addLibrary(staticLibrary, globalClassRepository);
  }

  /**
   * Creates a script engine for the given configuration or returns the one already created for it
   */
  @Override
  public IIvyScriptEngine createScriptEngine(ScriptEngineConfiguration engineConfig) {
    API.checkParameterNotNull(engineConfig, "engineConfig");

    synchronized (this) {
      // A configuration equal to one already cached gets the existing engine back; its own
      // settings are ignored and a warning is logged.
      IvyScriptEngine engine = engines.get(engineConfig);
      if (engine != null) {
        warnEngineAlreadyCreated(engineConfig);
        return engine;
      }

      // A new engine resolves its holder's repository chain first, then builds an import manager
      // against that repository.
      var classLoaderHolder = engineConfig.getClassLoaderHolder();
      var classRepo = getOrCreateClassRepository(classLoaderHolder);
      var importManager = createImportManager(engineConfig.getImportProvider(), classRepo);
      
      engine = new IvyScriptEngine(engineConfig, globalFunctionRepository, classRepo, importManager);
      engines.put(engineConfig, engine);
      return engine;
    }
  }

  private ImportManager createImportManager(IImportProvider importProvider,
          IIvyScriptClassRepository classRepo) {
    // Without an import provider, the engine gets a custom import manager with an empty import
    // set.
    if (importProvider == null) {
      return ImportManager.createCustom(classRepo, Set.of(), false);
    }
    return ImportManager.createForProject(classRepo, importProvider);
  }

  private void warnEngineAlreadyCreated(ScriptEngineConfiguration engineConfig) {
    // Identity check: repeated use of the default configuration through
    // createStandaloneScriptEngine is expected and stays silent, while any other repeated
    // configuration is logged.
    if (engineConfig == getDefaultEngineConfig()) {
      return;
    }
    LOGGER.warn("IvyScriptEngine is already defined for engine configuration ``{0}``, ignoring given engine configuration.",
            engineConfig);
  }

  @Override
  public IIvyScriptEngine createStandaloneScriptEngine() {
    return createScriptEngine(getDefaultEngineConfig());
  }

  public ScriptEngineConfiguration getDefaultEngineConfig() {
    return defaultEngineConfig;
  }

  /**
   * releases the given script engine
   * @param scriptEngine the engine to release
   */
  @Override
  public void releaseScriptEngine(IIvyScriptEngine scriptEngine) {
    synchronized (this) {
      // Both removals use the engine's configuration, so its cached engine and its holder's
      // repository are dropped; a later request rebuilds the repository.
      engines.remove(scriptEngine.getConfiguration());
      classRepositories.remove(scriptEngine.getConfiguration().getClassLoaderHolder());
    }
  }

  public IIvyScriptClassRepository getOrCreateClassRepository(IIvyScriptClassLoaderHolder classLoaderHolder) {
    // Recursion creates every ancestor's repository first. Example: project holder P with parent
    // G, where G has no parent, returns the global repository for G, then computeIfAbsent builds
    // P's repository with the global one as parent.
    var parentHolder = classLoaderHolder.getParent();
    if (parentHolder == null) {
      return globalClassRepository;
    }
    // The cast requires the parent's repository to be an IvyScriptClassRepository itself, not one
    // of the proxies built in createClassRepository.
    var parentRepo = (IvyScriptClassRepository) getOrCreateClassRepository(parentHolder);
    return classRepositories.computeIfAbsent(classLoaderHolder, holder -> {
      return createClassRepository(parentRepo, holder);
    });
  }

  private IIvyScriptClassRepository createClassRepository(IvyScriptClassRepository parentRepo, IIvyScriptClassLoaderHolder holder) {
    // Project holders get their repository wrapped in a proxy and changeable holders get a bare
    // changeable repository; any other holder throws inside computeIfAbsent, so nothing is cached
    // for it.
    if (holder instanceof IIvyScriptProjectClassLoaderHolder projectHolder) {
      return new IvyScriptClassRepositoryProxy(IvyScriptClassRepository.project(this, parentRepo, projectHolder));
    } else if (holder instanceof IIvyScriptChangeableClassLoaderHolder changableHolder) {
      return IvyScriptClassRepository.changeable(this, parentRepo, changableHolder);
    } else {
      throw new IllegalArgumentException("Given class loader holder must be a "
              + IIvyScriptProjectClassLoaderHolder.class.getSimpleName() + " or a "
              + IIvyScriptChangeableClassLoaderHolder.class.getSimpleName() + ".");
    }
  }

  public IIvyScriptClassRepository getClassRepositoryFor(ClassLoader classLoader){
    // Returns the first cached holder that claims the loader, in the map's unspecified order;
    // before doStart the map is empty and the result is null.
    IIvyScriptClassLoaderHolder holder = getClassLoaderHolderFor(classLoader);
    if (holder == null) {
      return null;
    }
    return getClassRepositoryFor(holder);
  }

  public IIvyScriptClassRepository getClassRepositoryFor(IIvyScriptClassLoaderHolder holder) {
    // If the holder is not cached yet, it is created through the parent chain; unlike
    // getOrCreateClassRepository, the result goes through the wrapper's static unwrapping helper
    // before it is returned.
    IIvyScriptClassRepository classRepo = classRepositories.get(holder);
    if (classRepo == null) {
      classRepo = getOrCreateClassRepository(holder);
    }
    return AbstractIvyScriptClassRepositoryWrapper.getWrappedClassRepository(classRepo);
  }

  private IIvyScriptClassLoaderHolder getClassLoaderHolderFor(ClassLoader classLoader) {
    for (IIvyScriptClassLoaderHolder holder : classRepositories.keySet()) {
      if (holder.isMyClassLoader(classLoader)) {
        return holder;
      }
    }
    return null;
  }

  @Override
  public String getName() {
    return "IvyScript Manager";
  }

  @Override
  public void doStart(SubMonitor progress) {
    // getOrCreateClassRepository never caches the global repository, so it is registered here to
    // make the global holder visible to getClassLoaderHolderFor; doStop clears it and a restart
    // adds it again.
    classRepositories.put(globalClassRepository.getClassLoaderHolder(), globalClassRepository);
    registerAdapters();
  }

  private void registerAdapters() {
    // Both plain and wrapped repositories adapt to the project of a project holder; any other
    // holder yields null.
    adapterRegistry.fromType(IvyScriptClassRepository.class).toType(IProject.class)
            .adaptWith(this::getProject);
    adapterRegistry.fromType(AbstractIvyScriptClassRepositoryWrapper.class).toType(IProject.class)
            .adaptWith(wrapper -> getProject(wrapper.getWrappedClassRepository()));
  }

  private IProject getProject(IvyScriptClassRepository repository) {
    var holder = repository.getClassLoaderHolder();
    if (holder instanceof IIvyScriptProjectClassLoaderHolder projectHolder) {
      return projectHolder.getProject();
    }
    return null;
  }

  @Override
  public void doStop(SubMonitor progress) {
    // Adapter rules and registrations are torn down first, then both caches are cleared under the
    // lock that engine creation uses.
    IvyAdapterRuleRepository.destroyInstance();
    adapterRegistry.unregister();
    synchronized (this) {
      engines.clear();
      classRepositories.clear();
    }
  }

  @Override
  public void addProjectClassProvider(IProjectIvyScriptClassProvider classProvider) {
    // No duplicate check; removeProjectClassProvider drops only the first equal entry.
    projectClassProviders.add(classProvider);
  }

  @Override
  public void removeProjectClassProvider(IProjectIvyScriptClassProvider classProvider) {
    projectClassProviders.remove(classProvider);
  }

  public List<IProjectIvyScriptClassProvider> getProjectClassProviders() {
    return projectClassProviders;
  }
  
  @Override
  public IIvyScriptClassRepository getGlobalIvyScriptClassRepository() {
    return globalClassRepository;
  }

  public IIvyScriptClassLoaderHolder getGlobalClassLoaderHolder() {
    return globalClassRepository.getClassLoaderHolder();
  }

  public static IvyScriptManager instance() {
    // Resolves the manager through the global injector; with the @Singleton binding this is the
    // instance the injector already manages.
    return DiCore.getGlobalInjector().getInstance(IvyScriptManager.class);
  }
}
