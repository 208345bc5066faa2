/*
 * Reads, migrates and writes one YAML configuration file at a fixed path. read parses the file,
 * treats a missing or empty file as an empty map, and runs any pending schema migrations on the
 * in-memory document; migrateToLatest also writes the result back. write deletes the file for an
 * empty document. Otherwise it serializes through a temporary file moved over the target, with a
 * direct write as fallback. modify chains read, a change supplied by the caller, and write.
 */
package ch.veltavan.ivy.configuration.yaml.impl;

import ch.veltavan.io.TemporaryFile;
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
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.function.Consumer;

public class YamlConfigIO implements YamlIO {

  private static final Logger LOGGER = Logger.getLogger(YamlConfigIO.class);

  private final Path yaml;
  /**
   * Stays null until a migration has actually run, and then holds the version found before
   * conversion.
   */
  private YamlVersion parsedVersion;

  public YamlConfigIO(Path yaml) {
    this.yaml = yaml;
  }

  @Override
  public YamlDoc read() {
    YamlDoc doc = readFile();

    migrateToLatest(doc);

    return doc;
  }

  public void migrateToLatest() {
    YamlDoc doc = readFile();
    migrateToLatest(doc);
    write(doc);
  }

  /**
   * Files not covered by YamlMigrator count as current. Otherwise the file is read again from
   * disk, so the answer reflects the stored content, not any in-memory document.
   */
  public boolean isUpToDate() {
    YamlFile yamlFile = YamlFile.of(this.yaml);
    if (!YamlMigrator.supports(yamlFile)) {
      return true;
    }
    YamlDoc doc = readFile();
    return new YamlMigrator(doc, yamlFile).isUpToDate();
  }

  public YamlVersion parsedVersion() {
    return this.parsedVersion;
  }

  private YamlDoc readFile() {
    try {
      // A missing file reads as an empty map, so callers never receive null.
      if (!Files.exists(yaml)) {
        return new YamlDoc(YNode.map());
      }

      try (InputStream in = Files.newInputStream(yaml)) {
        var root = new YamlParser().parseDoc(in);
        LOGGER.debug(()-> "read "+yamlContentDebug());
        // An empty file parses to null and is likewise replaced by an empty map.
        return new YamlDoc(Optional.ofNullable(root).orElse(YNode.map()));
      }
    } catch (IOException ex) {
      throw new IllegalArgumentException("Failed to read YAML of " + yaml, ex);
    }
  }

  /**
   * The up-to-date check reads the file from disk, and the doc passed in is then migrated. read
   * returns that same doc object.
   */
  private void migrateToLatest(YamlDoc doc) {
    if (isUpToDate()) {
      return;
    }
    YamlMigrator migrator = new YamlMigrator(doc, YamlFile.of(this.yaml));
    // Captured before migrateToLatest runs, so it holds the version the file had before
    // conversion.
    this.parsedVersion = migrator.getParsedVersion();
    migrator.migrateToLatest();
  }

  @Override
  public void write(YamlDoc doc) {
    try {
      // A null document, or one that is empty apart from its schema reference, removes the file
      // instead of writing an empty one.
      if (doc == null || doc.isEmptyIgnoringSchemaRef()) {
        Files.deleteIfExists(yaml);
        return;
      }

      // Parent directories are created for a new file so that the temporary file below can be
      // placed next to it.
      if (!Files.exists(yaml)) {
        Files.createDirectories(yaml.getParent());
      }

      // IMPORTANT! Write into a temporary file first in the same directory of
      // the target then move the temporary file to the target. In case of any
      // NoSpaceLeft or whatever IOException during the write operation the
      // original target file is not overwritten
      Path tempYaml = TemporaryFile.create()
              .insideDirectory(yaml.getParent())
              .prefix(yaml.getFileName().toString())
              .suffix(".tmp")
              .toPath();
      try (OutputStream os = Files.newOutputStream(tempYaml)) {
        new YamlWriter().serialize(doc.root, os);
      } catch (IOException ex) {
        // A failed serialization deletes the partial temporary file and leaves the target
        // untouched.
        Files.deleteIfExists(tempYaml);
        throw ex;
      }

      // Move temporary to target with atomic move, falling back to a direct write if the move fails
      LOGGER.debug("Move " + tempYaml + " to " + yaml);
      try {
        // REPLACE_EXISTING lets the move overwrite the current file. If the atomic move throws,
        // the document is serialized directly into the target, and the temporary file is removed
        // afterwards.
        Files.move(tempYaml, yaml, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
      }
      catch (IOException ex) {
        LOGGER.warn("Atomic move failed for " + yaml + ", fallback to direct write.", ex);
        try (OutputStream os = Files.newOutputStream(yaml)) {
          new YamlWriter().serialize(doc.root, os);
        }
        Files.deleteIfExists(tempYaml);
      }
    } catch (IOException ex) {
      throw new IllegalArgumentException("Failed to write YAML of " + yaml, ex);
    }

    LOGGER.debug(()-> "write "+yamlContentDebug());
  }

  @Override
  public void modify(Consumer<YamlDoc> modifier) {
    YamlDoc doc = read();
    modifier.accept(doc);
    write(doc);
  }

  /**
   * Returns an error text instead of throwing when the file cannot be read, so debug logging never
   * breaks read or write.
   */
  private String yamlContentDebug() {
    try {
      return "yaml: >>>\n"+ Files.readString(yaml)+"<<<\n";
    } catch (IOException ex) {
        return "failed while reading yaml file from "+yaml+". "+ex.getMessage();
    }
  }

  @Override
  public String toString() {
    return "yaml:"+yaml;
  }
}
