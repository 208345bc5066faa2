package ch.veltavan.ivy.java;

import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.JavaCore;

/**
 * Extension that adds OSGi bundles to the class path of the projects: to the class loaders of the
 * projects at runtime and to the compile class path of their java sources. Registered through the
 * extension point manager.
 */
public interface IIvyProjectClassPathExtension {
  /**
   * Access rule that makes every class not accessible; goes last, after the rules that allow.
   */
  IAccessRule EXCLUDE_ALL_OTHER_RULE = JavaCore.newAccessRule(new Path("**/*"), IAccessRule.K_NON_ACCESSIBLE);

  /**
   * @return the symbolic names of the bundles whose classes the project class loaders can load
   */
  public List<String> getClassLoaderContributingBundles();

  /**
   * @return the symbolic names of the bundles that are added to the compile class path
   */
  public List<String> getCompileClassPathContributingBundles();

  /**
   * @param bundleIdentifier symbolic name of one of the {@link #getCompileClassPathContributingBundles()
   *          compile class path contributing bundles}
   * @return the access rules for the classes of the bundle (e.g. which packages are accessible)
   */
  public List<IAccessRule> getCompileClassPathAccessRules(String bundleIdentifier);

  /**
   * @param bundleIdentifier symbolic name of one of the {@link #getCompileClassPathContributingBundles()
   *          compile class path contributing bundles}
   * @return the class path entries of the bundle (paths relative to the bundle root)
   */
  public List<String> getCompileClassPath(String bundleIdentifier);
}
