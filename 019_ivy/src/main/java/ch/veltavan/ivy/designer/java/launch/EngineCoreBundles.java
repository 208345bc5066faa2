package ch.veltavan.ivy.designer.java.launch;

import ch.veltavan.eclipse.util.EclipseUtilPlugIn;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.osgi.framework.Bundle;

/**
 * Some important Engine-Core bundles that are required
 * to start and work with a local IvyTestRuntime.
 */
class EngineCoreBundles
{
  private static final Logger LOGGER = Logger.getLogger(EngineCoreBundles.class);

  /**
   * API to obtain the bundles
   */
  public static List<Bundle> getBundles()
  {
    // The selection depends on the bundles installed in the running framework, not on a fixed
    // list.
    return Arrays.stream(EclipseUtilPlugIn.getDefault()
                .getBundleContext().getBundles())
            .filter(b -> include(b.getSymbolicName()))
            .collect(Collectors.toList());
  }

  private static boolean include(String bundleId)
  {
    // Each decision is logged at debug level, to trace why a bundle is on or off the test
    // classpath.
    boolean include = isCoreServerBundle(bundleId) || isPlatformBundle(bundleId);
    LOGGER.debug(bundleId + " /include: " + include);
    return include;
  }

  /**
   * A partial whitelist is used to create a minimal set of classpath entries
   * that are required to run most test scenarios against a local engine.
   */
  private static boolean isCoreServerBundle(String bundleId)
  {
    // These third-party bundles are allowed explicitly and are checked before the ch.veltavan
    // prefix rule.
    switch(bundleId)
    {
      case "com.google.guava":
      case "net.bytebuddy":
      case "jakarta.inject.jakarta.inject-api":
      case "javax.inject":
      case "jakarta.validation-api":
      case "jakarta.xml.bind-api":
      case "io.smallrye.jandex":
        return true;
    }
    
    // Every other core bundle must carry the ch.veltavan. prefix.
    if (!bundleId.startsWith("ch.veltavan.")) {
      return false;
    }
    // Designer, UI, code generation, source, test, build, GLSP and LSP bundles are excluded. For
    // example, "ch.veltavan.ivy.x.ui" is excluded, while "ch.veltavan.ivy.x" is included.
    if (bundleId.contains(".designer.") || bundleId.contains(".pagedesigner.") ||
        bundleId.endsWith(".ui") || bundleId.endsWith(".guiComponents") ||
        bundleId.endsWith(".cxf.codegen") || bundleId.endsWith(".source") ||
        bundleId.endsWith(".tests") || bundleId.endsWith(".test") || bundleId.contains(".test.") ||
        bundleId.endsWith(".build") || bundleId.contains(".glsp.") ||
        bundleId.endsWith("glsp.server.websocket") ||
        bundleId.contains(".lsp.") || bundleId.endsWith(".lsp"))
    {
      return false;
    }

    return true;
  }

  private static boolean isPlatformBundle(String bundleId)
  {
    // Matching is by prefix, so "org.eclipse.core.runtime" and "org.osgi.service.log" are both
    // included.
    if (!(bundleId.startsWith("org.osgi") ||
        bundleId.startsWith("org.eclipse.core") ||
        bundleId.startsWith("org.eclipse.osgi") ||
        bundleId.startsWith("org.eclipse.equinox.preferences") ||
        bundleId.startsWith("org.eclipse.jdt.core")))
    {
      return false;
    }
    return true;
  }

}
