/*
 * Reads and writes a properties file while keeping its leading comment block. On write, the file's
 * initial '#' lines are copied back as a header, followed by the stored properties without the
 * date line that Properties.store adds. A missing file reads as empty properties.
 */
package ch.veltavan.ivy.configuration.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class ConfigurationPropertiesIO
{
  public static Properties read(Path file)
  {
    var properties = new Properties();
    // A missing file is not an error; the caller gets an empty Properties to fill.
    if (!Files.exists(file))
    {
      return properties;
    }
    try (InputStream is = Files.newInputStream(file))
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
    String header = "";
    try
    {
      header = getHeaderFromPropertiesFile(file);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
    // The header has to be read before this call, because opening the stream truncates the
    // existing file.
    try (OutputStream os = Files.newOutputStream(file))
    {
      // The header is written as UTF-8, while the body below is ISO-8859-1, the charset store
      // uses.
      IOUtils.write(header, os, StandardCharsets.UTF_8);
      // store always begins with a date comment line; it is left out so the header does not grow
      var buffer = new ByteArrayOutputStream();
      properties.store(buffer, null);
      var stored = buffer.toString(StandardCharsets.ISO_8859_1);
      os.write(stored.substring(stored.indexOf('\n') + 1).getBytes(StandardCharsets.ISO_8859_1));
    }
    catch (IOException ioe)
    {
      throw new RuntimeException(ioe);
    }
  }

  private static String getHeaderFromPropertiesFile(Path file) throws IOException
  {
    var header = new StringBuilder();
    if (Files.exists(file))
    {
      for (String line : Files.readAllLines(file))
      {
        // Collection stops at the first line not starting with '#', so a blank line also ends the
        // header.
        if (line.startsWith("#"))
        {
          header.append(line).append('\n');
        }
        else
        {
          return header.toString();
        }
      }
    }
    return header.toString();
  }

}
