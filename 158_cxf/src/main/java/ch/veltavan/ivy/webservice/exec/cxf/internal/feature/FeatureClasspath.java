/*
 * Tells the project class-path mechanism which two bundles feed both the class loader and the
 * compile class path, and narrows what project code may reference at compile time. Access rules
 * expose only types matching a Feature name pattern or the exec bundle's feature packages. Only
 * selected CXF jars from the library bundle's lib folder go on the compile path.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.feature;

import ch.veltavan.ivy.java.IIvyProjectClassPathExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.JavaCore;

public class FeatureClasspath implements IIvyProjectClassPathExtension {

  private static final String CXF_LIB_ID = "ch.veltavan.lib.cxf.webservice";
  private static final String CXF_EXEC_ID = "ch.veltavan.ivy.webservice.exec.cxf";

  @Override
  public List<String> getClassLoaderContributingBundles() {
    return Arrays.asList(
            CXF_LIB_ID,
            CXF_EXEC_ID);
  }

  @Override
  public List<String> getCompileClassPathContributingBundles() {
    return getClassLoaderContributingBundles();
  }

  @Override
  public List<IAccessRule> getCompileClassPathAccessRules(String bundleIdentifier) {
    if (CXF_LIB_ID.equals(bundleIdentifier)) {
      // Rule kind 0 marks matching types accessible. The exclude rule comes last because JDT
      // applies the first rule that matches, so types not matched above fall through to it.
      return Arrays.asList(
          JavaCore.newAccessRule(new Path("**/*Feature*"), 0),
          EXCLUDE_ALL_OTHER_RULE);
    } else if (CXF_EXEC_ID.equals(bundleIdentifier)) {
      return Arrays.asList(
              JavaCore.newAccessRule(new Path("ch/veltavan/ivy/webservice/exec/cxf/feature/*"), 0),
              JavaCore.newAccessRule(new Path("ch/veltavan/ivy/webservice/exec/cxf/feature/policy/*"), 0),
              EXCLUDE_ALL_OTHER_RULE);
    }
    return Collections.emptyList();
  }

  @Override
  public List<String> getCompileClassPath(String bundleIdentifier) {
    if (CXF_LIB_ID.equals(bundleIdentifier)) {
      var bundle = Platform.getBundle(CXF_LIB_ID);
      // The false argument limits the search to the top level of /lib, so jars in subfolders are
      // not found.
      var entries = bundle.findEntries("/lib", "cxf-*.jar",false);

      List<String> result = new ArrayList<>();
      while (entries.hasMoreElements()) {
        String entry = entries.nextElement().getFile();
        // Keeps only jars whose path contains one of the listed module names: /lib/cxf-core.jar is
        // kept, while /lib/cxf-rt-frontend-jaxws.jar matches none and is dropped.
        if (entry.matches(".*(core|bindings-soap|features|management|transports|ws-policy|ws-rm|frontend-simple).*")) {
          result.add(entry);
        }
      }
      return result;
    }
    return Collections.emptyList();
  }
}
