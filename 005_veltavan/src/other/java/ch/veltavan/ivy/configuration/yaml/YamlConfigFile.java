/*
 * Reads a YAML configuration file through `YamlConfigIO` and gives back its parsed version or the
 * whole document rendered again as YAML text. The static check first tests the file extension and
 * only then asks `YamlMigrator` whether it supports the parsed file.
 */
package ch.veltavan.ivy.configuration.yaml;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.impl.YamlConfigIO;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;

public class YamlConfigFile
{
  private final YamlConfigIO io;

  public static boolean isVersionedYaml(Path path)
  {
    // Names that don't end in .yaml are rejected before the file is opened or parsed.
    if (!path.getFileName().toString().endsWith(".yaml"))
    {
      return false;
    }
    var yaml = YamlFile.of(path);
    return YamlMigrator.supports(yaml);
  }

  public YamlConfigFile(Path path)
  {
    this.io = new YamlConfigIO(path);
  }

  public YamlVersion version()
  {
    return io.parsedVersion();
  }

  public String readLatest()
  {
    try (var script = new ByteArrayOutputStream())
    {
      var yaml = io.read();
      // The document returned by `io.read()` is serialized back to text.
      return new YamlWriter().serializeDoc(yaml);
    }
    catch (IOException ex)
    {
      // An `IOException` is wrapped in an unchecked exception, so callers don't have to declare
      // it.
      throw new RuntimeException("Failed to read migrated latest version of " + io, ex);
    }
  }
}
