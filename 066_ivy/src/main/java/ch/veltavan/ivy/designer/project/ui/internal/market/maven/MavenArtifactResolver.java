/*
 * Resolves Maven artifacts to local files through m2e's embedded Maven. Callers first add
 * repositories in builder style, either remote ones by id and URL or the local .m2 repository.
 * resolveArtifact then converts the artifact descriptor into a Maven artifact and resolves it
 * against the collected repositories. While it resolves, the global update policy is cleared and
 * then restored.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market.maven;

import ch.veltavan.api.API;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.repository.RepositorySystem;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.embedder.IMaven;
import org.eclipse.m2e.core.embedder.IMavenConfiguration;
import org.eclipse.m2e.core.internal.MavenPluginActivator;
import org.eclipse.m2e.core.internal.preferences.MavenConfigurationImpl;

/**
 * Resolve files of maven artifacts.
 */
public class MavenArtifactResolver
{
  private final IMaven maven;
  /**
   * Repositories in the order they were added; this list is passed as is to every resolve call.
   */
  private final List<ArtifactRepository> repos = new ArrayList<>();

  public MavenArtifactResolver()
  {
    this.maven = MavenPluginActivator.getDefault().getMaven();
  }

  /**
   * Include this maven repository in the dependency resolution retrieval
   * @param id of the repository
   * @param url the http url of the repository
   * @return a resolver with the repositry included
   */
  public MavenArtifactResolver useRepo(String id, String url)
  {
    API.checkParameterNotEmpty(id, "id");
    API.checkParameterNotEmpty(url, "url");
    try
    {
      // A CoreException from creating the repository is rethrown unchecked, so builder chains need
      // no checked handling.
      this.repos.add(maven.createArtifactRepository(id, url));
    }
    catch (CoreException ex)
    {
      throw new RuntimeException("Failed to use repository " + url, ex);
    }
    return this;
  }

  /**
   * Include .m2 directory of the user
   * @return a resolver with the repositry included
   */
  public MavenArtifactResolver useLocalRepo()
  {
    try
    {
      this.repos.add(maven.getLocalRepository());
    }
    catch (CoreException ex)
    {
      throw new RuntimeException("Failed to use local repository", ex);
    }
    return this;
  }

  /**
   * Any failure, including conversion, is wrapped in a RuntimeException that names the artifact
   * and the repository list.
   */
  public Path resolveArtifact(Artifact givenArtifact, IProgressMonitor monitor)
  {
    try
    {
      var artifact = toMvnArtifact(givenArtifact, maven);
      return update(() ->
      maven.resolve(artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(),
          artifact.getType(), artifact.getClassifier(),
          repos, monitor)
        .getFile()).toPath();
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to resolve file of "+ givenArtifact + " in repos ["+ repos +"]" , ex);
    }
  }

  /**
   * The RepositorySystem component is looked up on each call, and no classifier is requested.
   */
  private static org.apache.maven.artifact.Artifact toMvnArtifact(Artifact ivyArtifact, IMaven maven) throws CoreException
  {
    var lookup = maven.lookup(RepositorySystem.class);
    return lookup.createArtifactWithClassifier(ivyArtifact.groupId, ivyArtifact.artifactId, ivyArtifact.version, ivyArtifact.type, "");
  }

  /**
   * Clears the global update policy only on MavenConfigurationImpl, the one type with a setter
   * here. The finally block restores the previous policy on both success and failure, so the
   * change never outlives a single resolve.
   */
  private static File update(Callable<File> resolve) throws Exception
  {
    MavenPluginActivator mvnPlugin = MavenPluginActivator.getDefault();
    IMavenConfiguration conf = mvnPlugin.getMavenConfiguration();
    var originalPolicy = conf.getGlobalUpdatePolicy();
    try
    {
      if (conf instanceof MavenConfigurationImpl)
      {
        ((MavenConfigurationImpl)conf).setGlobalUpdatePolicy(null);
      }
      return resolve.call();
    }
    catch (Exception ex)
    {
      throw ex;
    }
    finally
    {
      if (conf instanceof MavenConfigurationImpl)
      {
        ((MavenConfigurationImpl)conf).setGlobalUpdatePolicy(originalPolicy);
      }
    }
  }

}
