/*
 * Keeps one Java configuration per process model version and one web-app class loader holder per
 * application, both built lazily on first request and kept in concurrent maps. doStart registers
 * the application configuration listener, adds the Java model and workspace listeners only when
 * embedded in the designer, and collects class-loader bundles from classpath extensions; doStop
 * undoes these steps and empties the configuration cache. Deletions and changes reported by the
 * listener or by another cluster node remove the matching entries, and each removal destroys that
 * configuration's class loader holder. invalidateClassLoadersAndLibraryDependencies first
 * recreates the class loaders that need it, then refreshes library dependencies of every cached
 * configuration.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.api.API;
import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.java.IIvyProjectClassPathExtension;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.java.restricted.JarCache;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.restricted.RetryOnPersistentObjectDeletedException;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * The JavaConfigurationManager is responsible for:
 * <ul>
 * <li>Creating and caching {@link JavaConfiguration} objects for every {@link IProcessModelVersion} in the
 * Ivy engine.</li>
 * <li>Listening for Java Model changes (within the Eclipse IDE) and resource changes
 * and updating the Java Configurations accordingly.</li>
 * </ul>
 */
@Singleton
@StartAfter(IApplicationConfigurationManager.class)
public final class JavaConfigurationManager
        extends AbstractManager
        implements IJavaConfigurationManager {

  private static final Logger LOGGER = Logger.getPackageLogger(JavaConfigurationManager.class);

  /**
   * Entries are put only by createJavaConfiguration, so every value is a JavaConfiguration and the
   * casts below hold; they are removed by removeJavaConfiguration or cleared in doStop.
   */
  private final ConcurrentMap<IProcessModelVersion, IJavaConfiguration> javaConfigurations = new ConcurrentHashMap<>();
  /**
   * Filled by getWebAppClassLoaderHolder; entries leave only through applicationDeleted, matched
   * by application id.
   */
  private final ConcurrentMap<IApplication, WebAppClassLoaderHolder> webAppClassLoaderHolders = new ConcurrentHashMap<>();
  private final IApplicationConfigurationListener appConfigListener = new ApplicationConfigurationListener(this);

  private final JavaElementChangedListener elementChangeListener = new JavaElementChangedListener(this);
  /**
   * Filled by addBundleClassLoader during start, emptied in doStop, and handed out as the live
   * list by getThirdPartyBundles.
   */
  private final List<Bundle> thirdPartyBundles = new ArrayList<>();
  private final IvyWebAppClassLoaderProvider webAppClassLoaderProvider;
  private final IApplicationConfigurationManager appConfigManager;
  private final IIvyExtensionPointManager extensionPointManager;

  @Inject
  public JavaConfigurationManager(IApplicationConfigurationManager applicationConfigurationManager,
          IIvyExtensionPointManager extensionPointManager,
          IvyWebAppClassLoaderProvider webAppClassLoaderProvider) {
    this.webAppClassLoaderProvider = webAppClassLoaderProvider;
    this.appConfigManager = applicationConfigurationManager;
    this.extensionPointManager = extensionPointManager;
  }

  @Override
  public String getName() {
    return "Java Configuration Manager";
  }

  @Override
  protected void doStart() {
    appConfigManager.addApplicationConfigurationListener(appConfigListener);
    // doStop checks the same engine mode before removing these listeners, so both listeners exist
    // only in the designer.
    if (EngineMode.isEmbeddedInDesigner()) {
      JavaCore.addElementChangedListener(elementChangeListener);
      ResourcesPlugin.getWorkspace().addResourceChangeListener(elementChangeListener, IResourceChangeEvent.POST_CHANGE);
    }

    // Extensions are read only while the OSGi platform runs. A null or empty bundle id aborts the
    // start with IllegalArgumentException; valid ids are added in extension order.
    if (Platform.isRunning()) {
      for (IIvyProjectClassPathExtension extension : extensionPointManager
              .getExtensions(IIvyProjectClassPathExtension.class)) {
        for (String bundleId : extension.getClassLoaderContributingBundles()) {
          if (StringUtils.isEmpty(bundleId)) {
            throw new IllegalArgumentException("Bundle Identifier " + bundleId + " is not valid");
          }
          addBundleClassLoader(bundleId);
        }
      }
    }
  }

  @Override
  public void addBundleClassLoader(String bundleId) {
    // A linear scan by symbolic name makes a repeated id a no-op, e.g. two extensions both naming
    // the same bundle add it once; an id the platform does not resolve is skipped without error.
    for (Bundle b : thirdPartyBundles) {
      if (b.getSymbolicName().equals(bundleId)) {
        return;
      }
    }
    Bundle bundle = EclipsePlatformUtils.getBundle(bundleId);
    if (bundle != null) {
      thirdPartyBundles.add(bundle);
    }
  }

  @Override
  protected void doStop() {
    thirdPartyBundles.clear();
    if (EngineMode.isEmbeddedInDesigner()) {
      // The element listener is removed only if the JDT plugin is still present; the workspace
      // listener is removed in every designer case.
      if (JavaCore.getPlugin() != null) {
        JavaCore.removeElementChangedListener(elementChangeListener);
      }
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(elementChangeListener);
    }
    appConfigManager.removeApplicationConfigurationListener(appConfigListener);
    // Without a JarCache each configuration is told to shut down and close its jar files before
    // the map is emptied.
    if (!JarCache.isAvailable()) {
      javaConfigurations.values().forEach(javaConfig -> {
        ((JavaConfiguration) javaConfig).shutdownAndCloseAllJarFiles();
      });
    }
    javaConfigurations.clear();
  }

  /**
   * @param project
   * @return the configuration for the specified project, created on first access
   * @throws IllegalStateException when the project resources of the pmv can not be found
   */
  @Override
  public IJavaConfiguration getJavaConfiguration(Project project) {
    return getJavaConfiguration(IProcessModelVersion.of(project));
  }

  /**
   * @param project
   * @return the configuration for the specified {@link IProject}, created on first access
   * @throws IllegalStateException when the project resources of the pmv can not be found
   */
  @Override
  public IJavaConfiguration getJavaConfiguration(IProject project) {
    return getJavaConfiguration(ProcessModelVersionMapper.from(project));
  }

  @Override
  public IJavaConfiguration getJavaConfiguration(IProcessModelVersion pmv) {
    API.checkParameterNotNull(pmv, "processModelVersion");

    // Fast path: an existing entry is returned without checking the Eclipse project again.
    IJavaConfiguration javaConfiguration = javaConfigurations.get(pmv);
    if (javaConfiguration != null) {
      return javaConfiguration;
    }

    return createJavaConfiguration(pmv);
  }

  private IJavaConfiguration createJavaConfiguration(IProcessModelVersion pmv) {
    // Precondition: the version must have an Eclipse project, otherwise nothing is cached and
    // IllegalStateException is thrown.
    if (IProcessModelVersionInternal.of(pmv).getEclipseProject() == null) {
      throw new IllegalStateException("Project resources of pmv '" + pmv.getName() + "' not found");
    }
    JavaConfiguration newJavaConfiguration = new JavaConfiguration(this, appConfigManager.getResourcePersistencyService(), pmv);

    // putIfAbsent settles concurrent creation: if another thread stored a configuration first,
    // that one is returned and this new object is dropped. Only the stored winner runs
    // updateLibraryDependencies, and it is already visible in the map before that call.
    IJavaConfiguration previousEntry = javaConfigurations.putIfAbsent(pmv, newJavaConfiguration);
    if (previousEntry != null) {
      return previousEntry;
    }

    newJavaConfiguration.updateLibraryDependencies();
    return newJavaConfiguration;
  }

  /**
   * Called by the application configuration listener.
   * @param applicationKey
   */
  void applicationDeleted(Object applicationKey) {
    // Matching keys are collected into a list first, then removed, so the map is not changed while
    // it is streamed.
    List<IProcessModelVersion> removePmvs = javaConfigurations.keySet().stream()
            .filter(pmv -> belongsToApplication(pmv, applicationKey))
            .toList();
    removePmvs.forEach(this::removeJavaConfiguration);
    
    List<IApplication> removeApps = webAppClassLoaderHolders.keySet().stream()
        .filter(app -> applicationKey.equals(app.getId()))
        .toList();
    removeApps.forEach(webAppClassLoaderHolders::remove);
  }

  /**
   * A version whose application is null or already deleted counts as belonging, so its
   * configuration is dropped too; other persistency errors are logged and the entry is kept.
   */
  private boolean belongsToApplication(IProcessModelVersion pmv, Object applicationKey) {
    try {
      IApplication app = pmv.getApplication();
      if (app == null || applicationKey.equals(app.getId())) {
        return true;
      }
    } catch (PersistentObjectDeletedException ex) {
      return true;
    } catch (PersistencyException ex) {
      LOGGER.error("Could not clean java configuration cache after application was deleted", ex);
    }
    return false;
  }

  /**
   * Called by the application configuration listener.
   * @param processModelKey
   */
  void processModelDeleted(Object processModelKey) {
    List<IProcessModelVersion> removePmvs = javaConfigurations.keySet().stream()
            .filter(pmv -> belongsToProcessModel(pmv, processModelKey))
            .toList();
    removePmvs.forEach(this::removeJavaConfiguration);
  }

  private boolean belongsToProcessModel(IProcessModelVersion pmv, Object processModelKey) {
    try {
      IProcessModel processModel = pmv.getProcessModel();
      // Unlike the application check, a version without a process model keeps its configuration.
      if (processModel == null) {
        return false;
      }
      if (processModelKey.equals(processModel.getId())) {
        return true;
      }
    } catch (PersistentObjectDeletedException ex) {
      return true;
    } catch (PersistencyException ex) {
      LOGGER.error("Could not clean java configuration cache after process model was deleted", ex);
    }
    return false;
  }

  /**
   * Called by the application configuration listener.
   * @param objectKey
   */
  void processModelVersionDeleted(Object objectKey) {
    List<IProcessModelVersion> deletedPmvs = javaConfigurations.keySet().stream()
            .filter(pmv -> objectKey.equals(pmv.getId()))
            .toList();
    deletedPmvs.forEach(this::removeJavaConfiguration);
  }
  
  /**
   * Cleanup used during invalidation: removes every cached version whose persistent object reports
   * it was deleted.
   */
  private void processModelVersionDeleted() {
    List<IProcessModelVersion> deletedPmvs = javaConfigurations.keySet().stream()
            .filter(JavaConfigurationManager::isDeleted)
            .toList();
    deletedPmvs.forEach(this::removeJavaConfiguration);
  }
  
  /**
   * Probes the version through getReleaseState; only PersistentObjectDeletedException means
   * deleted, any other exception propagates to the caller.
   */
  private static boolean isDeleted(IProcessModelVersion pmv) {
    try {
      pmv.getReleaseState();
      return false;
    } catch (PersistentObjectDeletedException ex) {
      return true;
    }
  }

  public IApplicationConfigurationManager getApplicationConfigurationManager() {
    return appConfigManager;
  }

  /**
   * Another cluster node renewed the class loader or the repositories of the pmv: the cached
   * configuration is dropped here too and built again on the next request.
   */
  ClusterChannelResponseMessage deprecateClassLoaderBecauseItWasDeprecatedOnOtherClusterNode(long processModelVersionId) {
    // The id is boxed to a Long and compared with each cached version id through equals, just as
    // for a local deletion.
    processModelVersionDeleted(processModelVersionId);
    return ClusterChannelResponseMessage.SUCCESS_RESPONSE_MESSAGE;
  }

  ClusterChannelResponseMessage updateClassLoaderRepositoriesBecauseItWasUpdatedOnOtherClusterNode(long processModelVersionId) {
    // A repository update on another node is handled exactly like a deprecation: the local
    // configuration is dropped.
    return deprecateClassLoaderBecauseItWasDeprecatedOnOtherClusterNode(processModelVersionId);
  }

  /**
   * Called by the application configuration listener.
   * @param objectKey
   */
  void processModelVersionChanged(Object objectKey) {
    // Iterates the live key set of the concurrent map, which tolerates removal during the loop;
    // versions with this id that are still ready keep their configuration.
    for (IProcessModelVersion pmv : javaConfigurations.keySet()) {
      if (!objectKey.equals(pmv.getId())) {
        continue;
      }
      if (!((IProcessModelVersionInternal)pmv).isReady()) {
        removeJavaConfiguration(pmv);
      }
    }
  }

  /**
   * A null result means the entry was already gone, for example removed by a concurrent call, so
   * nothing is destroyed twice.
   */
  private void removeJavaConfiguration(IProcessModelVersion pmv) {
    var removedJavaConfiguration = (JavaConfiguration) javaConfigurations.remove(pmv);
    if (removedJavaConfiguration != null) {
      removedJavaConfiguration.getClassLoaderHolder().destroy();
    }
  }

  /**
   * @return the existing configuration for the given {@link IProject}, otherwise null
   */
  JavaConfiguration getCachedJavaConfiguration(IProject pmvProject) {
    // Returns null instead of creating, so change listeners never build configurations for
    // projects that were not yet requested.
    IProcessModelVersion pmv = ProcessModelVersionMapper.from(pmvProject);
    if (pmv != null) {
      return (JavaConfiguration) javaConfigurations.get(pmv);
    }
    return null;
  }

  /**
   * Reinstantiates the {@link ClassLoader}s of changed java configurations and updates the library
   * dependencies of all java configurations.
   */
  public void invalidateClassLoadersAndLibraryDependencies() {
    try {
      // The task runs with processModelVersionDeleted registered as cleanup for deleted-object
      // failures; a PersistencyException that still escapes is only logged.
      new RetryOnPersistentObjectDeletedException()
              .onExceptionCleanup(this::processModelVersionDeleted)
              .tryToRun(this::tryToInvalidateClassLoadersAndLibraryDependencies);
    } catch (PersistencyException ex) {
      LOGGER.error("Could not invalidate class loaders and update the library dependencies", ex);
    }
  }

  private void tryToInvalidateClassLoadersAndLibraryDependencies() {
    // All configurations are checked first, so the list of loaders to recreate is fixed before any
    // of them is rebuilt.
    var needReinstatiation = new ArrayList<JavaConfiguration>();
    for (var it = javaConfigurations.values().iterator(); it.hasNext();) {
      var config = (JavaConfiguration) it.next();
      if (config.needsToReinstantiateClassLoader()) {
        needReinstatiation.add(config);
      }
    }
    LOGGER.debug("Reinstantiates the class loaders of the following changed java configurations {0}",
            needReinstatiation);

    for (JavaConfiguration javaConfiguration : needReinstatiation) {
      javaConfiguration.getClassLoaderHolder().reinstantiateClassLoader();
    }

    // Library dependencies are refreshed for every cached configuration, not only for those whose
    // class loader was recreated.
    for (IJavaConfiguration javaConfiguration : javaConfigurations.values()) {
      ((JavaConfiguration) javaConfiguration).updateLibraryDependencies();
    }
  }

  List<Bundle> getThirdPartyBundles() {
    return thirdPartyBundles;
  }
  
  @Override
  public WebAppClassLoaderHolder getWebAppClassLoaderHolder(IApplication application) {
    // computeIfAbsent creates at most one holder per application key, even when called
    // concurrently.
    return webAppClassLoaderHolders.computeIfAbsent(
        application, 
        app -> new WebAppClassLoaderHolder(application, this.webAppClassLoaderProvider));
  }
}
