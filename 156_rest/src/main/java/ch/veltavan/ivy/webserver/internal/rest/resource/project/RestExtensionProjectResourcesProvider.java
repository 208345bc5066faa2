/*
 * Collects JAX-RS classes from the released process model versions of the configured applications
 * and sorts them into a ScanResult. scanPmvs runs the scan through the security manager's
 * executeAsSystem. findJaxRsClassesAsSystem walks getPmvs, scans each PMV's Java configuration and
 * turns each found class into a Jersey Resource whose path is prefixed with the owning
 * application's name. Classes that Jersey cannot model as a resource go into the extension set
 * instead. Any exception during the scan is logged and yields an empty ScanResult.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.project;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.server.model.Resource;

public class RestExtensionProjectResourcesProvider 
{
  public static final Logger LOGGER = Logger.getLogger(RestExtensionProjectResourcesProvider.class);

  private @Inject DiInjector injector;
  
  /**
   * Does not propagate failures: an exception anywhere in the lookup or the scanning is logged and
   * an empty ScanResult is returned.
   */
  public ScanResult scanPmvs() 
  {
    try
    {    
      var securityManager = injector.getInstance(ISecurityManager.class);
      return securityManager.executeAsSystem(() -> findJaxRsClassesAsSystem());
    }
    catch (Exception ex) 
    {
      LOGGER.error("Lookup for ivy project based REST resources failed", ex);
      return new ScanResult();
    }
  }
  
  private ScanResult findJaxRsClassesAsSystem()
  {
    var result = new ScanResult();
    var javaConfigManager = injector.getInstance(IJavaConfigurationManager.class);
    for (IProcessModelVersion pmv : getPmvs()) 
    {
      var javaConfiguration = javaConfigManager.getJavaConfiguration(pmv);
      var classes = ProjectJaxRsClassesScanner.getAnnotatedClasses(javaConfiguration);
      // Each class lands in exactly one of the two sets. A project deployed in applications 'a'
      // and 'b' is scanned once per PMV, so its resources get paths 'a/...' and 'b/...'.
      classes.stream().forEach(clazz -> {
        Resource res = toResource(clazz, pmv.getApplication().getName());
        if (res != null)
        {
          // resources of the pmv, registered with the application prefix
          result.jaxRsProjectResources.add(res);
        }
        else
        {
          // we also may found normal jaxRS classes inside pmvs - register them independently
          result.jaxRsExtensions.add(clazz);
        }
      });;
    }
    return result;
  }

  private Resource toResource(Class<?> cl, String appName) 
  {
    boolean disableValidation = false;
    Resource classRes = Resource.from(cl, disableValidation);
    if (classRes == null) 
    {
      return null;
    }
    Resource.Builder builder = Resource.builder(classRes);
    // Only the top-level path is replaced; the builder carries over the rest of the model taken
    // from classRes.
    builder.path(provideApplicationPrefix(classRes.getPath(), appName));
    return builder.build();
  }
  
  private static final String APP_PATH_PARAM = "{applicationName}";
  /**
   * For path 'orders' and application 'shop' this yields 'shop/orders'. A path starting with
   * '{applicationName}' is returned unchanged and only a warning is logged, so it still matches
   * through that path parameter.
   */
  private static String provideApplicationPrefix(String path, String appName) 
  {
    if (StringUtils.startsWith(path, APP_PATH_PARAM))
    {
      LOGGER.warn("Found legacy application path parameter {applicationName} which was required for REST endpoints prior to 7.0.0.\nPlease remove the parameter from your @Path annotation or it can not be deployed to multiple applications.");
      return path;
    }
    return new StringBuilder()
      .append(appName)
      .append("/")
      .append(path)
      .toString();
  }
  
  /**
   * Process models without a released version are dropped. The order follows the applications,
   * then each application's process models.
   */
  private List<IProcessModelVersion> getPmvs() 
  {
    List<IApplication> applications = injector.getInstance(IApplicationConfigurationManager.class).getApplications();
    List<IProcessModelVersion> releasedPmvs = applications.stream()
            .flatMap(app -> app.getProcessModels().stream())
            .map(pm -> pm.getReleasedProcessModelVersion())
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    return releasedPmvs;
  }
}
