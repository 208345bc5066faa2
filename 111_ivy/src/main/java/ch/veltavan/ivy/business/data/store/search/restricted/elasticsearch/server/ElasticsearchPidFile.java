/*
 * Manages a node.pid file under nodes/0 in the Elasticsearch data directory, holding the id of a
 * started process. Creating, deleting and reading it all log I/O failures as warnings instead of
 * throwing.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.OptionalLong;

class ElasticsearchPidFile {

  private final Path pidFile;
  private static final Logger LOGGER = Logger.getPackageLogger(ElasticsearchPidFile.class);

  ElasticsearchPidFile(Path dataPath) {
    pidFile = dataPath.resolve("nodes").resolve("0").resolve("node.pid");
  }

  /**
   * Creates any missing parent directories and overwrites older content with the decimal pid.
   */
  void create(ProcessHandle process) {
    try {
      Files.createDirectories(pidFile.getParent());
      Files.writeString(pidFile, Long.toString(process.pid()),
              StandardOpenOption.CREATE,
              StandardOpenOption.TRUNCATE_EXISTING);
    } catch (IOException ex) {
      LOGGER.warn("Could not write Elasticsearch pid file ''{0}''", ex, pidFile);
    }
  }

  void delete() {
    try {
      Files.deleteIfExists(pidFile);
    } catch (IOException ex) {
      LOGGER.warn("Could not delete Elasticsearch pid file ''{0}''", ex, pidFile);
    }
  }

  /**
   * Returns empty when the file is absent, unreadable or not a plain number. Long.parseLong does
   * not trim, so surrounding whitespace such as a trailing newline also yields empty.
   */
  OptionalLong read() {
    if (!Files.exists(pidFile)) {
      return OptionalLong.empty();
    }
    try {
      var value = Files.readString(pidFile);
      return OptionalLong.of(Long.parseLong(value));
    } catch (IOException | NumberFormatException ex) {
      LOGGER.warn("Could not read Elasticsearch pid file ''{0}''", ex, pidFile);
      return OptionalLong.empty();
    }
  }
}
