/*
 * Tells whether a project is backed by an archive inside the local Maven repository. Its location
 * URI must use the iar scheme, and its path must start with the path of the local repository's
 * base directory.
 */
package ch.veltavan.ivy.designer.project.maven;

import java.net.URI;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.m2e.core.MavenPlugin;

public class MavenIAR {

  public static boolean isMavenRepoProject(IProject project) {
    if (project == null)
      return false;
    URI uri = project.getLocationURI();
    if (!Objects.equals(uri.getScheme(), "iar")) {
      return false;
    }
    URI local = MavenPlugin.getRepositoryRegistry().getLocalRepository().getBasedir().toURI();
    return uri.getPath().startsWith(local.getPath());
  }

}
