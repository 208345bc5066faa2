// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.embedder;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.model.Model;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Reads and writes pom models; resolves artifact files from Maven repositories. */
public interface IMaven
{
  /** the pom model the stream holds, as written (no parent, no interpolation) */
  Model readModel(InputStream in) throws CoreException;

  void writeModel(Model model, OutputStream out) throws CoreException;

  /** a remote repository of the default layout at the given url */
  ArtifactRepository createArtifactRepository(String id, String url) throws CoreException;

  /** the local repository of the user settings */
  ArtifactRepository getLocalRepository() throws CoreException;

  /**
   * the artifact with its file: taken from the local repository, else downloaded into it from the
   * first of the given repositories that holds it
   */
  Artifact resolve(String groupId, String artifactId, String version, String type, String classifier,
          List<ArtifactRepository> artifactRepositories, IProgressMonitor monitor) throws CoreException;

  /** the Maven component of the given role */
  <T> T lookup(Class<T> clazz) throws CoreException;
}
