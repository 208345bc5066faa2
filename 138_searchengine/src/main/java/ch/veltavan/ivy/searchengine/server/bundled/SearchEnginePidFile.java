/*
 * Stores the search engine process id in nodes/0/node.pid below the given data directory and reads
 * it back as a number. I/O problems never propagate: create and delete only log a warning. read
 * returns an empty result when the file is missing, unreadable or not a plain number.
 */
package ch.veltavan.ivy.searchengine.server.bundled;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.OptionalLong;

class SearchEnginePidFile {

  private final Path pidFile;
  private static final Logger LOGGER = Logger.getPackageLogger(SearchEnginePidFile.class);

  SearchEnginePidFile(Path dataPath) {
    pidFile = dataPath.resolve("nodes").resolve("0").resolve("node.pid");
  }

  void create(ProcessHandle process) {
    try {
      Files.createDirectories(pidFile.getParent());
      // TRUNCATE_EXISTING replaces an older id instead of appending to it.
      Files.writeString(pidFile, Long.toString(process.pid()),
              StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    } catch (IOException ex) {
      LOGGER.warn("Could not write Search Engine pid file ''{0}''", ex, pidFile);
    }
  }

  void delete() {
    try {
      Files.deleteIfExists(pidFile);
    } catch (IOException ex) {
      LOGGER.warn("Could not delete Search Engine pid file ''{0}''", ex, pidFile);
    }
  }

  OptionalLong read() {
    if (!Files.exists(pidFile)) {
      return OptionalLong.empty();
    }
    try {
      String value = Files.readString(pidFile);
      // parseLong accepts no surrounding whitespace, so a file containing "1234" followed by a
      // newline ends in the catch and returns empty.
      return OptionalLong.of(Long.parseLong(value));
    } catch (IOException | NumberFormatException ex) {
      LOGGER.warn("Could not read Search Engine pid file ''{0}''", ex, pidFile);
      return OptionalLong.empty();
    }
  }

}
