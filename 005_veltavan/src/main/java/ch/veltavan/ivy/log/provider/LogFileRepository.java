package ch.veltavan.ivy.log.provider;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The log file repository is a container class for log files.
 * It enables consumers to find specific log files and ignores their origin.
 * The files are ordered by the priority of their provider.
 */
public class LogFileRepository {

  private final List<LogProvider> logProviders;

  public LogFileRepository(List<LogProvider> providers) {
    this.logProviders = providers;
  }

  public static LogFileRepository instance() {
    return new LogFileRepository(LogProvider.all());
  }

  public Stream<LogFile> byDate(LocalDate date) {
    // Uncompressed files only match today's date.
    return all().filter(l -> l.date().isEqual(date));
  }

  /**
   * distinct keeps the first file of each name, and the stable sort preserves provider order
   * within equal priorities. Lower priority values come first.
   */
  public Stream<LogFile> all() {
    return logProviders.stream()
      .flatMap(provider -> provider.logs().stream())
      .distinct()
      .sorted(Comparator.comparing(LogFile::priority));
  }
}
