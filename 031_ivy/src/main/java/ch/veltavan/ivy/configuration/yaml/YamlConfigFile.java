/*
 * Wraps a YAML config file for version checks and migration. isVersionedYaml is a cheap name test
 * followed by asking YamlMigrator whether it supports the file. version reports the version
 * YamlConfigIO parsed, and readLatest turns the document from YamlConfigIO.read back into YAML
 * text.
 */
package ch.veltavan.ivy.configuration.yaml;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.impl.YamlConfigIO;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;

public class YamlConfigFile {

  private final YamlConfigIO io;

  public static boolean isVersionedYaml(Path path) {
    // The suffix test is case-sensitive, so "ivy.yml" or "IVY.YAML" are rejected without the file
    // being opened.
    var isYaml = path.getFileName().toString().endsWith(".yaml");
    if (!isYaml) {
      return false; // quick check
    }
    var yaml = YamlFile.of(path);
    return YamlMigrator.supports(yaml);
  }

  public YamlConfigFile(Path path) {
    this.io = new YamlConfigIO(path);
  }

  public YamlVersion version() {
    return io.parsedVersion();
  }

  public String readLatest() {
    try (var bos = new ByteArrayOutputStream()) {
      var doc = io.read(); // automatically migrated
      return new YamlWriter().serializeDoc(doc);
    } catch (IOException ex) {
      // An IOException from the try block is rethrown unchecked, with the io object named in the
      // message.
      throw new RuntimeException("Failed to read migrated latest version of " + io, ex);
    }
  }

}
