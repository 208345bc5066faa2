/*
 * Lists the regular files directly inside a log directory, following links, and turns each into a
 * LogFile with the given priority. The files are ordered so that names starting with the main log
 * name come first.
 */
package ch.veltavan.ivy.log.provider;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

public class LogFileCollector {

  public static List<LogFile> get(Path logDir, int priority, String mainLogName) {
    // A missing directory gives an empty list rather than an error.
    if (!Files.exists(logDir)) {
      return List.of();
    }

    try (var walker = Files.walk(logDir, 1, FileVisitOption.FOLLOW_LINKS)) {
      return walker
          .filter(Files::isRegularFile)
          .sorted(mainLogFirstSorter(mainLogName))
          .map(file -> LogFile.create(file, priority))
          .toList();
    }
    catch (IOException ex) {
      throw new RuntimeException("Could not load log directory files", ex);
    }
  }

  private static Comparator<Path> mainLogFirstSorter(String mainLogName) {
    return Comparator.comparing(
        Path::getFileName,
        (name1, name2) -> {
          var name1Str = name1.toString();
          var name2Str = name2.toString();
          if (name1Str.startsWith(mainLogName) && !name2Str.startsWith(mainLogName)) {
            // With main name "ivy", "ivy.log" sorts before "access.log". Two names in the same
            // group fall back to plain string order.
            return -1;
          } else if (name2Str.startsWith(mainLogName) && !name1Str.startsWith(mainLogName)) {
            return 1;
          }
          return name1Str.compareTo(name2Str);
        });
  }

}
