// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.internal.project;

import java.io.InputStream;

import org.apache.maven.model.Model;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.m2e.core.embedder.IMaven;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

/** A workspace project with the pom model read when the facade was made. */
public class MavenProjectFacade implements IMavenProjectFacade
{
  private static final String DEFAULT_OUTPUT_DIRECTORY = "target/classes";

  private final IFile pom;
  private final Model model;

  MavenProjectFacade(IFile pom, IMaven maven) throws CoreException
  {
    this.pom = pom;
    try (InputStream in = pom.getContents(true))
    {
      this.model = maven.readModel(in);
    }
    catch (java.io.IOException ex)
    {
      throw new CoreException(Status.error("Cannot read " + pom, ex));
    }
  }

  @Override
  public IProject getProject()
  {
    return pom.getProject();
  }

  @Override
  public String getPackaging()
  {
    return model.getPackaging();
  }

  @Override
  public IPath getOutputLocation()
  {
    String outputDirectory = model.getBuild() == null ? null : model.getBuild().getOutputDirectory();
    if (outputDirectory == null || outputDirectory.isBlank())
    {
      outputDirectory = DEFAULT_OUTPUT_DIRECTORY;
    }
    IPath path = IPath.fromOSString(outputDirectory.replace("${project.basedir}/", "").replace("${basedir}/", ""));
    if (path.isAbsolute())
    {
      IPath location = getProject().getLocation();
      if (location != null && location.isPrefixOf(path))
      {
        return getProject().getFullPath().append(path.makeRelativeTo(location));
      }
      return path;
    }
    return getProject().getFullPath().append(path);
  }

  @Override
  public MavenProject getMavenProject(IProgressMonitor monitor)
  {
    // The project is built from the pom model as written, with no parent, profiles or
    // interpolation. m2e's facade gives the fully built Maven project instead.
    MavenProject project = new MavenProject(model.clone());
    if (pom.getLocation() != null)
    {
      project.setFile(pom.getLocation().toFile());
    }
    return project;
  }
}
