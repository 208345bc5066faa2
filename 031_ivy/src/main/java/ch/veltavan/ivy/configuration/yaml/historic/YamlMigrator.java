/*
 * Brings a parsed YAML document up to a newer schema version. The version is read from the
 * document's $schema header once, at construction. Migration runs the file's converters in
 * ascending version order against the same YamlDoc, changing it in place, and then rewrites the
 * header through YamlSchema. A document without a version is only stamped with the latest version
 * and is not converted.
 */
package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverterFactory;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.log.Logger;

import java.util.List;

public class YamlMigrator {

  private static final List<YamlFile> SUPPORTED = List.of(YamlFile.IVY, YamlFile.APP);
  private static final Logger LOGGER = Logger.getLogger(YamlMigrator.class);
  private final YamlDoc yaml;
  private final YamlSchema schema;
  private final YamlVersion version;
  private final YamlFile resource;

  public YamlMigrator(YamlDoc yaml, YamlFile resourceName) {
    this.yaml = yaml;
    // The schema wraps the same root node, so header writes land in the document that the
    // converters change.
    this.schema = new YamlSchema(yaml.root, resourceName);
    // Kept as parsed; later header writes do not update this field.
    this.version = schema.readVersion();
    this.resource = resourceName;
  }

  public YamlVersion getParsedVersion() {
    return version;
  }

  public void migrateToLatest() {
    // A missing version counts as already latest, so only the header is written.
    if (version == null) {
      schema.writeVersion(LatestYaml.of(resource));
    } else if (!isUpToDate()) {
      migrateTo(LatestYaml.of(resource));
    }
  }

  public boolean isUpToDate() {
    if (version == null) {
      return false;
    }
    var latest = LatestYaml.of(resource);
    // A file with no known latest version never needs migration.
    if (latest == null) {
      return true;
    }
    if (version.isOlderThan(latest)) {
      return false;
    }
    return true;
  }

  /**
   * @return whether the yaml was written: false only for a null target
   */
  public boolean migrateTo(YamlVersion target) {
    if (target == null) {
      return false;
    }
    // Without a parsed version the latest version is the baseline, so only converters newer than
    // latest are selected.
    var v = version == null ? LatestYaml.of(resource) : version;
    var available = YamlConverterFactory.getConverters(resource, v);
    // Caps the selection at the target, inclusive. With version 10, target 12 and converters 11,
    // 12 and 13, only 11 and 12 remain.
    var converters = available.stream()
      .filter(conv -> conv.version().compareTo(target) <= 0)
      .toList();

    if (!converters.isEmpty()) {
      // Order matters, because each converter expects the output of the older ones.
      converters.stream().forEachOrdered(this::run);
    }

    // Written even when no converter ran, so the header always names the target.
    schema.writeVersion(target);
    return true;
  }

  private void run(YamlConverter converter) {
    LOGGER.info("Converting '%s' to version %s using %s"
      .formatted(resource.name(), converter.version(), converter.getClass().getSimpleName()));
    converter.convert(yaml);
  }

  public static boolean supports(YamlFile yaml) {
    // Exact match on the constant; sub-files are not resolved to their main file here.
    return SUPPORTED.contains(yaml);
  }
}
