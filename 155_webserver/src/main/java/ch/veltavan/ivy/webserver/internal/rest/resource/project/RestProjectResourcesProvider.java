/*
 * Collects JAX-RS classes from the released, active and ready process model versions of one
 * application. Classes that Jersey can model as resources become Resources, with a legacy
 * application path prefix stripped. Each such class is registered to its version so
 * RestPmvInvocationHandler can find it later. All other annotated classes are returned as
 * extensions. The scan runs under Sudo. A version that fails is logged and skipped, and a failure
 * of the whole scan yields an empty result.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.project;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.server.model.Resource;

public class RestProjectResourcesProvider
{
  public static final Logger LOGGER = Logger.getLogger(RestProjectResourcesProvider.class);
  private static final String APP_PATH_PARAM = "{applicationName}";
  
  @Inject
  private DiInjector injector;
  
  public ScanResult scanPmvs(String appName)
  {
    try
    {
      // Any exception from the whole scan is logged and turned into an empty ScanResult, so
      // callers always get a result object.
      return Sudo.get(() -> findJaxRsClassesAsSystem(appName));
    }
    catch (Exception ex)
    {
      LOGGER.error("Lookup for ivy project based REST resources failed", ex);
      return new ScanResult();
    }
  }
  
  public static class ScanResult
  {
    /**
     * Mutable public sets that the scan fills in; being sets, a class added twice is kept once.
     */
    public Set<Resource> jaxRsProjectResources = new HashSet<>();
    public Set<Class<?>> jaxRsExtensions = new HashSet<>();
  }
  
  private ScanResult findJaxRsClassesAsSystem(String appName)
  {
    ScanResult result = new ScanResult();
    var javaConfigManager = injector.getInstance(IJavaConfigurationManager.class);
    for (var pmv : getPmvs(appName))
    {
      try
      {
        findJaxRsClassesInPmv(result, javaConfigManager, pmv);
      }
      catch (RuntimeException | NoClassDefFoundError ex)
      {
        LOGGER.error("Failed to scan for REST service classes in PMV ''{0}/{1}''",
                ex,
                pmv.getApplication().getName(),
                pmv.getVersionName());
      }
    }
    return result;
  }
  
  private void findJaxRsClassesInPmv(ScanResult result, IJavaConfigurationManager javaConfigManager, IProcessModelVersion pmv)
  {
    var javaConfiguration = javaConfigManager.getJavaConfiguration(pmv);
    var classes = ProjectJaxRsClassesScanner.getAnnotatedClasses(javaConfiguration);
    classes.stream().forEach(clazz -> {
      var res = toResource(clazz);
      // Resource.from returns null for a class Jersey cannot model as a resource, such as a class
      // with only @Provider. That class becomes an extension and is not registered to the version.
      if (res != null) {
        ApplicationConfigurationManagerNavigationUtil.registerProcessModelVersion(clazz, pmv);
        result.jaxRsProjectResources.add(res);
      } else {
        result.jaxRsExtensions.add(clazz);
      }
    });
  }
  
  private Resource toResource(Class<?> cl)
  {
    // Passing false keeps Jersey's resource model validation turned on.
    boolean disableValidation = false;
    var classRes = Resource.from(cl, disableValidation);
    if (classRes == null)
    {
      return null;
    }
    var builder = Resource.builder(classRes);
    var appPath = provideApplicationPrefix(classRes.getPath());
    builder.path(appPath);
    return builder.build();
  }

  private static String provideApplicationPrefix(String path)
  {
    // "{applicationName}/orders" becomes "orders". A path that is exactly "{applicationName}" has
    // no trailing slash, so removeStart leaves it unchanged, but the warning is still logged.
    if (StringUtils.startsWith(path, APP_PATH_PARAM))
    {
      LOGGER.warn("Found legacy application path parameter "+APP_PATH_PARAM+" which was required for REST endpoints prior to 7.0.0.");
      return StringUtils.removeStart(path, APP_PATH_PARAM+"/");
    }
    return path;
  }
  
  private List<IProcessModelVersion> getPmvs(String appName)
  {
    // An unknown application name yields an empty list, so the scan finds nothing.
    var app = IApplicationRepository.instance().findByName(appName)
            .orElse(null);
    if (app == null)
    {
      return List.of();
    }

    // Only the released version of each process model is used. A null or non-internal version
    // fails the isInstance filter, and inactive or not-ready versions are dropped.
    return app.getProcessModels().stream()
            .map(IProcessModel::getReleasedProcessModelVersion)
            .filter(IProcessModelVersionInternal.class::isInstance)
            .map(IProcessModelVersionInternal.class::cast)
            .filter(pmv -> pmv.getInheritedActivityState().equals(ActivityState.ACTIVE))
            .filter(IProcessModelVersionInternal::isReady)
            .collect(Collectors.toList());
  }
}
