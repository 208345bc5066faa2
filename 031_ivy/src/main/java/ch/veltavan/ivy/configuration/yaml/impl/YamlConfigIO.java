/*
 * Reads, migrates and writes one YAML configuration file at a fixed path. read parses the file and
 * brings it to the latest version in memory, migrateToLatest() also writes the result back, and
 * modify chains read, a caller's change and write. write deletes the file when the document is
 * null or empty apart from its schema reference. parsedVersion is set only when a migration
 * actually runs and stays null otherwise.
 */
package ch.veltavan.ivy.configuration.yaml.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.YamlIO;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

public class YamlConfigIO implements YamlIO {

  private static final Logger LOGGER = Logger.getLogger(YamlConfigIO.class);
  private final Path yaml;
  private YamlVersion parsedVersion;

  public YamlConfigIO(Path yaml) {
    this.yaml = yaml;
  }

  /**
   * Reads the yaml document and migrates it to the latest version if needed.
   * 
   * @return documentModel the document that could be edited afterwards.
   */
  @Override
  public YamlDoc read() {
    var doc = readFile();
    migrateToLatest(doc);
    return doc;
  }

  public void migrateToLatest() {
    var doc = readFile();
    migrateToLatest(doc);
    write(doc);
  }

  /**
   * Files the migrator does not support count as up to date; this reads the file from disk again
   * rather than any document held in memory.
   */
  public boolean isUpToDate() {
    var yamlFile = YamlFile.of(yaml);
    if (!YamlMigrator.supports(yamlFile)) {
      return true;
    }
    var doc = readFile();
    var migrator = new YamlMigrator(doc, yamlFile);
    return migrator.isUpToDate();
  }

  public YamlVersion parsedVersion() {
    return parsedVersion;
  }

  private YamlDoc readFile() {
    if (!Files.exists(yaml)) {
      // A missing file yields an empty mapping, so callers can add entries and then write it.
      return new YamlDoc(YNode.map());
    }
    try (InputStream in = Files.newInputStream(yaml)) {
      var root = new YamlParser().parseDoc(in);
      // The supplier reads the file a second time, and only when debug logging is on.
      LOGGER.debug(() -> "read " + yamlContentDebug());
      var rootNode = Optional.ofNullable(root).orElse(YNode.map());
      return new YamlDoc(rootNode);
    } catch (IOException ex) {
      throw new IllegalArgumentException("Failed to read YAML of " + yaml, ex);
    }
  }

  private void migrateToLatest(YamlDoc doc) {
    // The decision comes from the file on disk, so changes made to doc before this call do not
    // affect it.
    if (isUpToDate()) {
      return;
    }
    var migrator = new YamlMigrator(doc, YamlFile.of(yaml));
    parsedVersion = migrator.getParsedVersion();
    migrator.migrateToLatest();
  }

  @Override
  public void write(YamlDoc doc) {
    try {
      if (doc == null || doc.isEmptyIgnoringSchemaRef()) {
        Files.deleteIfExists(yaml); // removes empty yaml-config
        return;
      }
      if (!Files.exists(yaml)) {
        Files.createDirectories(yaml.getParent());
      }

      try (OutputStream os = Files.newOutputStream(yaml)) {
        new YamlWriter().serialize(doc.root, os);
      }
    } catch (IOException ex) {
      throw new IllegalArgumentException("Failed to write YAML of " + yaml, ex);
    }
    // Not reached when the file was deleted above.
    LOGGER.debug(() -> "write " + yamlContentDebug());
  }

  @Override
  public void modify(Consumer<YamlDoc> modifier) {
    // The modifier sees the document already migrated to the latest version.
    var doc = read();
    modifier.accept(doc);
    write(doc);
  }

  private String yamlContentDebug() {
    try {
      return "yaml: >>>\n" + Files.readString(yaml) + "<<<\n";
    } catch (IOException ex) {
      return "failed while reading yaml file from " + yaml + ". " + ex.getMessage();
    }
  }

  @Override
  public String toString() {
    return "yaml:"+yaml;
  }
}
