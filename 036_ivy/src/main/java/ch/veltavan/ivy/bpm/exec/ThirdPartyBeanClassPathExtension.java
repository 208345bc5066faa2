/*
 * Supplies the class path for process element extensions: the defining bundle of each
 * IBpmnProcessElement extension is contributed by symbolic name unless another class path
 * extension already lists it among its compile-contributing bundles. The compile list reuses the
 * class loader list, while per-bundle access rules and class path entries stay empty.
 */
package ch.veltavan.ivy.bpm.exec;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.java.IIvyProjectClassPathExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.IAccessRule;

/**
 * simple {@link IIvyProjectClassPathExtension}, that calculates the minimal class path for our
 * program element extensions.
 */
public class ThirdPartyBeanClassPathExtension implements IIvyProjectClassPathExtension {

  @Override
  public List<String> getCompileClassPathContributingBundles() {
    // Delegates to the class loader list, which is why that method must drop this instance before
    // querying the other extensions.
    return getClassLoaderContributingBundles();
  }

  @Override
  public List<IAccessRule> getCompileClassPathAccessRules(String bundleIdentifier) {
    return Collections.emptyList();
  }

  @Override
  public List<String> getCompileClassPath(String bundleIdentifier) {
    return Collections.emptyList();
  }

  @Override
  public List<String> getClassLoaderContributingBundles() {
    List<String> bundles = new ArrayList<>();
    IIvyExtensionPointManager epM = IIvyExtensionPointManager.instance();
    List<IIvyProjectClassPathExtension> cpExtensions = epM.getExtensions(IIvyProjectClassPathExtension.class);
    // Without this removal, bundleClasspathNotRegistered would call this object's
    // getCompileClassPathContributingBundles, which calls back into this method without end.
    cpExtensions.remove(this); // prevent recursive endless loops!
    for (IBpmnProcessElement extension : epM.getExtensions(IBpmnProcessElement.class)) {
      String bundleName = EclipsePlatformUtils.getBundle(extension.getClass()).getSymbolicName();
      if (bundleClasspathNotRegistered(bundleName, cpExtensions)) {
        bundles.add(bundleName);
      }
    }
    return bundles;
  }

  /**
   * Returns false as soon as any extension lists the bundle; an empty extension list yields true.
   */
  private boolean bundleClasspathNotRegistered(String bundleName, List<IIvyProjectClassPathExtension> extensions) {
    for (IIvyProjectClassPathExtension extension : extensions) {
      for (String contributingBundle : extension.getCompileClassPathContributingBundles()) {
        if (bundleName.equals(contributingBundle)) {
          return false;
        }
      }
    }
    return true;
  }
}
