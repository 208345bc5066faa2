/*
 * Bundles everything an installer's execute call needs: the target project in both model and
 * workspace form, a URI resolver, the payload data, a progress monitor and the chosen install
 * config.
 */
package ch.veltavan.ivy.market.installer;

import ch.veltavan.ivy.project.model.Project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class InstallContext {
  public final Project project;
  public final IProject eclipseProject;
  public final UriResolver uriResolver;
  public final InstallerData data;
  public final IProgressMonitor monitor;
  /**
   * The only field not passed in; it starts empty and, as a mutable list, can collect items during
   * installation.
   */
  public final List<Object> installedItems = new ArrayList<>();
  public final InstallConfig installConfig;

  public InstallContext(Project project, IProject eclipseProject, UriResolver uriResolver,
          InstallerData data, IProgressMonitor monitor, InstallConfig installConfig) {
    super();
    this.project = project;
    this.eclipseProject = eclipseProject;
    this.uriResolver = uriResolver;
    this.data = data;
    this.monitor = monitor;
    this.installConfig = installConfig;
  }
}
