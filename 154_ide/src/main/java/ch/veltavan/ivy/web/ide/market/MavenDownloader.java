package ch.veltavan.ivy.web.ide.market;

import ch.veltavan.util.net.UriBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Repository;

/**
 * Service downloads remote artifacts from Maven repositories
 */
public class MavenDownloader {

  record Download(String fileName, InputStream inputStream) {};

  private final List<Repository> repos;

  /**
   * @param repos the repositories that will be checked for dependencies in the provided order
   */
  public MavenDownloader(List<Repository> repos) {
    this.repos = repos;
  }

  /**
   * Downloads artifact and copies it to target path
   *
   * @param toDownload the artifact to download
   * @param target the path where it will be downloaded
   *
   * @return path to the downloaded artifact
   */
  public Path downloadAndCopy(Dependency toDownload, Path target) {
    try{
      try(var inputStream = download(toDownload).inputStream()){
        // The local name drops the version, so "foo-1.0.jar" is saved as "foo.jar".
        var path = target.resolve(toDownload.getArtifactId() + "." + toDownload.getType());
        // Without copy options this fails if the file already exists, and that failure surfaces as
        // a RuntimeException.
        Files.copy(inputStream, path);
        return path;
      }
    } catch (IOException ex) {
      throw new RuntimeException("Could not download and copy dependecy " + toDownload, ex);
    }
  }

  private Download download(Dependency toDownload) {
    var uriBuilder = UriBuilder.create();
    // Group dots become path segments, e.g. "org.example" gives "org/example".
    uriBuilder.path(toDownload.getGroupId().replaceAll("\\.", "/"));
    var fileName = toDownload.getArtifactId() + "-" + toDownload.getVersion() + "." + toDownload.getType();
    var artifactUri = uriBuilder
      .path(toDownload.getArtifactId())
      .path(toDownload.getVersion())
      .path(fileName)
      .toUri();
    // The stream is lazy, so it stops at the first repository that opens a stream; if none does,
    // the whole download fails.
    return repos.stream()
        .map(r -> download(artifactUri, r, fileName))
        .filter(a -> a.isPresent())
        .map(a -> a.get())
        .findAny()
        .orElseThrow(() -> new RuntimeException("Could not download artifact " + toDownload.getArtifactId() + " from provided repos"));
  }

  private Optional<Download> download(URI artifactUri, Repository repository, String fileName) {
    var uri = UriBuilder.create(URI.create(repository.getUrl()))
        .path(artifactUri.toString()).toUri();
    try {
      var artifactUrl = uri.toURL();
      return Optional.of(new Download(fileName, artifactUrl.openStream()));
    } catch (MalformedURLException ex) {
      throw new RuntimeException("Could not resolve dependency url from " + uri, ex);
    } catch (IOException ex) {
      return Optional.empty();
    }
  }
}
