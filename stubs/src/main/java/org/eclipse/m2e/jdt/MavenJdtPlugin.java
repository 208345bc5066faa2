// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.jdt;

import org.eclipse.m2e.jdt.internal.BuildPathManager;

/** The Java side of the Maven integration: holds its build-path manager. */
public final class MavenJdtPlugin
{
  private static final MavenJdtPlugin DEFAULT = new MavenJdtPlugin();

  private final IClasspathManager buildpathManager = new BuildPathManager();

  private MavenJdtPlugin()
  {
  }

  public static MavenJdtPlugin getDefault()
  {
    return DEFAULT;
  }

  public IClasspathManager getBuildpathManager()
  {
    return buildpathManager;
  }
}
