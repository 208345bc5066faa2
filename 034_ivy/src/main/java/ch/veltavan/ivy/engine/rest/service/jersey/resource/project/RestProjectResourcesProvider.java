/*
 * Collects the JAX-RS classes of one application's released, active and ready process model
 * versions and sorts them into Jersey resources and extension classes. scanPmvs runs the search
 * through Sudo.get. Any exception that escapes the search is logged and replaced by an empty
 * ScanResult. Each version is scanned on its own, so a RuntimeException or NoClassDefFoundError in
 * one version is logged and the loop goes on with the next. A class that becomes a resource is
 * registered with ClassLoaderServiceImpl against its version and has its path rewritten; every
 * other class the scanner finds is kept as an extension.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.resource.project;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.loader.ClassLoaderServiceImpl;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Strings;
import org.glassfish.jersey.server.model.Resource;

/**
 * Finds all Jersey Resources located within the active PMVs of an application for the REST servlet
 *
 */
public class RestProjectResourcesProvider {
  public static final Logger LOGGER = Logger.getLogger(RestProjectResourcesProvider.class);
  /**
   * Legacy leading path segment; provideApplicationPrefix removes it together with the slash that
   * follows it.
   */
  private static final String APP_PATH_PARAM = "{applicationName}";

  public ScanResult scanPmvs(String appName) {
    try {
      return Sudo.get(() -> findJaxRsClassesAsSystem(appName));
    } catch (Exception ex) {
      LOGGER.error("Lookup for ivy project based REST resources failed", ex);
      return new ScanResult();
    }
  }

  /**
   * Mutable holder filled in place by findJaxRsClassesInPmv; both sets start empty, so a failed or
   * skipped scan still returns a usable result.
   */
  public static class ScanResult {
    public Set<Resource> jaxRsProjectResources = new HashSet<>();
    public Set<Class<?>> jaxRsExtensions = new HashSet<>();
  }

  /**
   * Finds all JAX-RS classes within all active PMVs of the given application
   */
  private ScanResult findJaxRsClassesAsSystem(String appName) {
    ScanResult result = new ScanResult();
    for (IProcessModelVersion pmv : getPmvs(appName)) {
      try {
        findJaxRsClassesInPmv(result, pmv);
      }
      catch (RuntimeException | NoClassDefFoundError ex) {
        // Logging per version keeps one broken project from hiding the resources of the other
        // versions already added to result.
        LOGGER.error("Failed to scan for REST service classes in PMV ''{0}/{1}''", ex, pmv.getApplication().getName(), pmv.getVersionName());
      }
    }
    return result;
  }

  private void findJaxRsClassesInPmv(ScanResult result, IProcessModelVersion pmv) {
    IJavaConfiguration javaConfiguration = IJavaConfiguration.of(pmv.project());
    Set<Class<?>> classes = ProjectJaxRsClassesScanner.getAnnotatedClasses(javaConfiguration);
    // A null from toResource files the class under extensions, for example a class that carries
    // only @Provider and no @Path.
    classes.stream().forEach(clazz -> {
      Resource res = toResource(clazz);
      if (res != null) {
        ClassLoaderServiceImpl.register(clazz, pmv);
        result.jaxRsProjectResources.add(res);
      }
      else {
        result.jaxRsExtensions.add(clazz);
      }
    });
  }

  private Resource toResource(Class<?> cl) {
    // False means Jersey validates the resource model while building it.
    boolean disableValidation = false;
    Resource classRes = Resource.from(cl, disableValidation);
    if (classRes == null) {
      return null;
    }
    Resource.Builder builder = Resource.builder(classRes);
    // Example: a class path "{applicationName}/orders" becomes "orders", while "customers" stays
    // unchanged.
    builder.path(provideApplicationPrefix(classRes.getPath()));
    return builder.build();
  }

  private static String provideApplicationPrefix(String path) {
    // The check is case-sensitive, and removeStart strips only "{applicationName}/", so a path
    // that is exactly "{applicationName}" still logs the warning but comes back unchanged.
    if (Strings.CS.startsWith(path, APP_PATH_PARAM)) {
      LOGGER.warn("Found legacy application path parameter {applicationName} which was required for REST endpoints prior to 7.0.0.");
      return Strings.CS.removeStart(path, APP_PATH_PARAM + "/");
    }
    return path;
  }

  private List<IProcessModelVersion> getPmvs(String appName) {
    // An unknown application name gives an empty list, so the scan returns an empty result instead
    // of failing.
    IApplication app = IApplicationRepository.instance().findByName(appName).orElse(null);
    if (app == null) {
      return List.of();
    }

    // Only the released version of each process model is used; it must be an
    // IProcessModelVersionInternal, have inherited state ACTIVE and report isReady.
    return app.getProcessModels().stream()
      .map(IProcessModel::getReleasedProcessModelVersion)
      .filter(IProcessModelVersionInternal.class::isInstance)
      .map(IProcessModelVersionInternal.class::cast)
      .filter(pmv -> ActivityState.ACTIVE.equals(pmv.getInheritedActivityState()))
      .filter(IProcessModelVersionInternal::isReady)
      .collect(Collectors.<IProcessModelVersion>toList());
  }
}
