/*
 * Reads and writes Java properties files, keeping the leading comment block of an existing file
 * when it is rewritten. read gives empty properties for a missing file, and both methods turn
 * IOException into RuntimeException.
 */
package ch.veltavan.ivy.configuration.internal.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ConfigurationPropertiesIO
{
  public static Properties read(Path file)
  {
    Properties properties = new Properties();
    if (!Files.exists(file))
    {
      return properties;
    }
    try (var is = Files.newInputStream(file))
    {
      properties.load(is);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
    return properties;
  }

  public static void write(Path file, Properties properties)
  {
    // The header has to be read before newOutputStream truncates the file; in the other order the
    // comments would already be gone.
    String header = "";
    try
    {
      header = getHeaderFromPropertiesFile(file);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
    try (var os = Files.newOutputStream(file))
    {
      os.write(header.getBytes(StandardCharsets.UTF_8));
      // store always begins with a date comment line; it is left out so the header does not grow
      var buffer = new ByteArrayOutputStream();
      properties.store(buffer, null);
      var stored = buffer.toString(StandardCharsets.ISO_8859_1);
      // Drops everything up to and including the first newline, which is the date line. store
      // escapes characters outside Latin-1, so an ISO-8859-1 round trip keeps the text unchanged.
      // The header is written as UTF-8.
      os.write(stored.substring(stored.indexOf('\n') + 1).getBytes(StandardCharsets.ISO_8859_1));
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static String getHeaderFromPropertiesFile(Path file) throws IOException
  {
    StringBuilder result = new StringBuilder();
    if (Files.exists(file))
    {
      // Collects lines starting with '#' until the first other line. A blank line also ends the
      // header, and a file made only of comments returns all of them.
      for (String line : Files.readAllLines(file))
      {
        if (line.startsWith("#"))
        {
          result.append(line).append('\n');
        }
        else
        {
          return result.toString();
        }
      }
    }
    return result.toString();
  }

}
