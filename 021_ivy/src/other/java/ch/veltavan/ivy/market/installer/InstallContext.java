/*
 * Bundles the target project, URI resolver, installer data, progress monitor and install config
 * for an installer's execute call; every field is public and final.
 */
package ch.veltavan.ivy.market.installer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class InstallContext
{

  public final IProject project;
  public final UriResolver uriResolver;
  public final InstallerData data;
  public final IProgressMonitor monitor;
  /**
   * The reference is final but the list starts empty and stays mutable, so items can be added
   * during installation.
   */
  public final List<Object> installedItems = new ArrayList<>();
  public final InstallConfig installConfig;

  public InstallContext(IProject project, UriResolver uriResolver, InstallerData data, IProgressMonitor monitor, InstallConfig installConfig)
  {
    this.project = project;
    this.uriResolver = uriResolver;
    this.data = data;
    this.monitor = monitor;
    this.installConfig = installConfig;
  }

}
