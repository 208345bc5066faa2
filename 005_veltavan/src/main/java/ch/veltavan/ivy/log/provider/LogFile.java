/*
 * Describes one log file by its path, name, priority and a date taken from its name, and detects
 * compression from a .gz suffix. Equality and hash use only the file name, so same-named files
 * from different directories count as duplicates.
 */
package ch.veltavan.ivy.log.provider;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public record LogFile(int priority, Path path, String name, boolean isCompressed, LocalDate date) {

  private static String COMPRESSED_EXTENSION = ".gz";
  private static String DATE_FORMAT = "yyyy-MM-dd";

  public static LogFile create(Path filePath, int priority) {
    String fileName = filePath.getFileName().toString();
    boolean isCompressedFile = filePath.toAbsolutePath().toString().endsWith(COMPRESSED_EXTENSION);
    LocalDate fileDate = parseDate(fileName);
    return new LogFile(priority, filePath , fileName, isCompressedFile, fileDate);
  }

  /**
   * An uncompressed file is taken as the current log and dated today. For a compressed name, the
   * .gz suffix and then the last dot segment are dropped, and the last ten characters are parsed
   * as yyyy-MM-dd. Text that doesn't parse also yields today.
   */
  private static LocalDate parseDate(String fileName) {
    if (!fileName.endsWith(COMPRESSED_EXTENSION)) {
      return LocalDate.now();
    }
    var nameWithoutComporession = StringUtils.substringBeforeLast(fileName, COMPRESSED_EXTENSION);
    var nameAndDate = StringUtils.substringBeforeLast(nameWithoutComporession, ".");
    var dateString = StringUtils.right(nameAndDate, DATE_FORMAT.length());
    try {
      return LocalDate.parse(dateString, DateTimeFormatter.ofPattern(DATE_FORMAT));
    }
    catch (DateTimeParseException ex) {
      return LocalDate.now();
    }
  }

  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    } else if (this == other) {
      return true;
    } else if (other instanceof LogFile log) {
      return Objects.equals(log.name, name);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }
}
