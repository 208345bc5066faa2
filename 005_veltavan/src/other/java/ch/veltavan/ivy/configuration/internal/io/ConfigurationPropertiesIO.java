/*
 * Reads and writes java.util.Properties files. Writing keeps the existing file's leading comment
 * block as a header and drops the timestamp line that Properties.store adds, so repeated writes do
 * not pile up comment lines.
 */
package ch.veltavan.ivy.configuration.internal.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helper class to read and write property files.
 */
public class ConfigurationPropertiesIO {

  public static Properties read(Path file) {
    Properties properties = new Properties();
    // A missing file reads as an empty Properties object instead of an error.
    if (!Files.exists(file)) {
      return properties;
    }

    try (InputStream is = Files.newInputStream(file)) {
      properties.load(is);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    return properties;
  }

  public static void write(Path file, Properties properties) {
    // The header is read before newOutputStream, which truncates the file.
    String header = getHeaderFromPropertiesFile(file);
    try (OutputStream os = Files.newOutputStream(file)) {
      if (!header.isEmpty()) {
        os.write((header + "\n").getBytes(StandardCharsets.UTF_8));
      }
      // store always begins with a date comment line; it is left out so the header does not grow
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      properties.store(buffer, null);
      byte[] stored = buffer.toByteArray();
      int start = 0;
      while (start < stored.length && stored[start] != '\n') {
        start++;
      }
      // Skips the first line and its newline. With no newline at all, start equals the length and
      // nothing is written; for example "#date\na=1\n" yields "a=1\n".
      start = Math.min(start + 1, stored.length);
      os.write(stored, start, stored.length - start);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Collects lines up to the first one not starting with '#', so a blank line ends the header. A
   * missing file gives an empty header.
   */
  private static String getHeaderFromPropertiesFile(Path file) {
    if (Files.exists(file)) {
      try (Stream<String> lines = Files.lines(file)) {
        return lines
                .takeWhile(line -> line.startsWith("#"))
                .collect(Collectors.joining("\n"));
      } catch (IOException ex) {
        throw new UncheckedIOException(ex);
      }
    } else {
      return "";
    }
  }
}
