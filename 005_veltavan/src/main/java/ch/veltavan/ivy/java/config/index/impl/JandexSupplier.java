/*
 * Finds a project's jandex.idx file, inside the archive for IAR projects and under target/classes
 * otherwise. Each parsed Index is cached in a static map keyed by the file URI. A cached index is
 * reread only when the file's modification time is later than the recorded one. A file that fails
 * to parse is logged and gives a null index, which the stream pipeline filters out, so callers
 * receive only indices that were read.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.jboss.jandex.Index;
import org.jboss.jandex.IndexReader;

public class JandexSupplier {

  private record CachedIndex(Index index, Instant lastModified) {
  }

  /**
   * Shared by all callers and threads; ConcurrentHashMap.compute runs the check-and-read
   * atomically for each key, so concurrent requests for one file parse it once.
   */
  private static Map<String, CachedIndex> jandexIndices = new ConcurrentHashMap<>();
  private static final Logger LOGGER = Logger.getPackageLogger(JandexSupplier.class);

  /**
   * Gets the index of the given project.
   * @param project
   * @return index or null
   */
  public static Index getIndex(ProjectModel project) {
    // The stream holds at most one index, so the result is the project's own index, or null when
    // the file is missing or unreadable.
    return indices(Stream.of(project))
            .findAny()
            .orElse(null);
  }

  /**
   * Gets all indices found for a project and its required projects.
   *
   * @param project
   * @return all indices found.
   */
  public static List<Index> getIndices(ProjectModel project) {
    // The project's own index comes first, then one for each required project that has a readable
    // index.
    return indices(Stream.concat(Stream.of(project), project.debs().allRequired()))
            .toList();
  }

  private static Stream<Index> indices(Stream<ProjectModel> projects) {
    return projects.map(JandexSupplier::findJandexIndex)
            .flatMap(Optional::stream)
            .map(JandexSupplier::getIndex)
            .filter(idx -> idx != null);
  }

  private static Optional<FileResource> findJandexIndex(ProjectModel project) {
    if (project.fs().isIar()) {
      return project.fs()
              .archiveRoot()
              .findFile("META-INF", "jandex.idx");
    }
    return project.fs()
            .root()
            .findFile("target", "classes", "META-INF", "jandex.idx");
  }

  private static Index getIndex(FileResource file) {
    var path = file.uri().toString();
    // A failed read is stored as a CachedIndex with a null index and the file's time, so it is not
    // retried until the file is modified.
    return jandexIndices.compute(path, (s, cachedIndex) -> readCache(file, cachedIndex))
            .index();
  }

  private static CachedIndex readCache(FileResource file, CachedIndex cache) {
    // Example: an index cached with time T1 is reread when the file now reports T2 later than T1
    // (compareTo gives a negative value); with equal times the cached entry is returned.
    if (cache == null || cache.lastModified().compareTo(file.lastModifiedTime()) < 0) {
      cache = new CachedIndex(readJandex(file), file.lastModifiedTime());
    }
    return cache;
  }

  private static Index readJandex(FileResource file) {
    // Try-with-resources closes the stream even when parsing throws.
    try (var input = file.read().inputStream()) {
      return new IndexReader(input).read();
    } catch (Exception ex) {
      LOGGER.error("Could not read Jandex.idx '%s'".formatted(file.uri().getPath()), ex);
      return null;
    }
  }

}
