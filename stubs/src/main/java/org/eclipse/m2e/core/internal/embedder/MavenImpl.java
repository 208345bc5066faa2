// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.internal.embedder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.ArtifactRepositoryPolicy;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.apache.maven.repository.RepositorySystem;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.m2e.core.embedder.IMaven;
import org.eclipse.m2e.core.internal.MavenPluginActivator;
import org.eclipse.m2e.core.internal.preferences.MavenConfigurationImpl;

/**
 * Reads and writes pom models with the Maven model library; resolves artifact files through the
 * default repository layout: the local repository first, then a download (file or http) from the
 * given repositories into the local one.
 */
public class MavenImpl implements IMaven
{
  @Override
  public Model readModel(InputStream in) throws CoreException
  {
    try
    {
      return new MavenXpp3Reader().read(in, false);
    }
    catch (IOException | XmlPullParserException ex)
    {
      throw new CoreException(Status.error("Cannot read the pom model", ex));
    }
  }

  @Override
  public void writeModel(Model model, OutputStream out) throws CoreException
  {
    try
    {
      new MavenXpp3Writer().write(out, model);
    }
    catch (IOException ex)
    {
      throw new CoreException(Status.error("Cannot write the pom model", ex));
    }
  }

  @Override
  public ArtifactRepository createArtifactRepository(String id, String url)
  {
    ArtifactRepositoryPolicy policy = new ArtifactRepositoryPolicy(true, ArtifactRepositoryPolicy.UPDATE_POLICY_DAILY,
            ArtifactRepositoryPolicy.CHECKSUM_POLICY_WARN);
    return new MavenArtifactRepository(id, url, new DefaultRepositoryLayout(), policy, policy);
  }

  @Override
  public ArtifactRepository getLocalRepository()
  {
    return createArtifactRepository("local", configuration().getLocalRepositoryDirectory().toURI().toString());
  }

  @Override
  public Artifact resolve(String groupId, String artifactId, String version, String type, String classifier,
          List<ArtifactRepository> artifactRepositories, IProgressMonitor monitor) throws CoreException
  {
    Artifact artifact = createArtifact(groupId, artifactId, version, type, classifier);
    ArtifactRepository local = getLocalRepository();
    Path file = Path.of(local.getBasedir(), local.pathOf(artifact));
    for (ArtifactRepository repository : artifactRepositories)
    {
      // Offline mode or a file already in the local repository ends the search before any
      // download. No update policy is checked, so an existing snapshot is never fetched again, and
      // no checksum files are fetched, unlike Maven's resolver.
      if (Files.isRegularFile(file) || configuration().isOffline())
      {
        break;
      }
      download(URI.create(repository.getUrl().replaceAll("/+$", "") + "/" + repository.pathOf(artifact)), file);
    }
    if (!Files.isRegularFile(file))
    {
      throw new CoreException(Status.error("Cannot resolve " + artifact + " in " + artifactRepositories));
    }
    artifact.setFile(file.toFile());
    artifact.setResolved(true);
    return artifact;
  }

  @Override
  public <T> T lookup(Class<T> clazz) throws CoreException
  {
    // Only RepositorySystem is served, as a proxy whose one working method is
    // createArtifactWithClassifier. Any other role throws here, whereas m2e looks the role up in
    // the component container of its embedded Maven.
    if (clazz != RepositorySystem.class)
    {
      throw new CoreException(Status.error("No Maven component " + clazz.getName()));
    }
    // only the members that the callers use: the artifact factory
    return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] {clazz}, (proxy, method, args) ->
    {
      if (method.getName().equals("createArtifactWithClassifier"))
      {
        return createArtifact((String) args[0], (String) args[1], (String) args[2], (String) args[3], (String) args[4]);
      }
      if (method.getDeclaringClass() == Object.class)
      {
        return switch (method.getName())
        {
          case "equals" -> proxy == args[0];
          case "hashCode" -> System.identityHashCode(proxy);
          default -> "RepositorySystem of " + MavenImpl.class.getSimpleName();
        };
      }
      throw new UnsupportedOperationException(method.getName());
    }));
  }

  private static Artifact createArtifact(String groupId, String artifactId, String version, String type, String classifier)
  {
    return new DefaultArtifact(groupId, artifactId, version, null, type, classifier, new DefaultArtifactHandler(type));
  }

  private static void download(URI source, Path target) throws CoreException
  {
    try
    {
      Path temp = Files.createTempFile("artifact", ".part");
      try
      {
        if ("file".equals(source.getScheme()))
        {
          if (!Files.isRegularFile(Path.of(source)))
          {
            return;
          }
          Files.copy(Path.of(source), temp, StandardCopyOption.REPLACE_EXISTING);
        }
        else
        {
          HttpResponse<Path> response = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                  .send(HttpRequest.newBuilder(source).GET().build(), HttpResponse.BodyHandlers.ofFile(temp));
          if (response.statusCode() != 200)
          {
            return;
          }
        }
        Files.createDirectories(target.getParent());
        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
      }
      finally
      {
        Files.deleteIfExists(temp);
      }
    }
    catch (IOException ex)
    {
      throw new CoreException(Status.error("Cannot download " + source, ex));
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
      throw new CoreException(Status.error("Interrupted while downloading " + source, ex));
    }
  }

  private static MavenConfigurationImpl configuration()
  {
    return (MavenConfigurationImpl) MavenPluginActivator.getDefault().getMavenConfiguration();
  }
}
