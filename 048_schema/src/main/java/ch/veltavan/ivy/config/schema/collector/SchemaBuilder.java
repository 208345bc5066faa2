/*
 * Writes one JSON schema file for each contribution from a YAML config file's generator into a
 * directory named after that file's latest config version. The command-line entry takes the YAML
 * file as its first argument and an optional output directory as its second. Without the second
 * argument, output goes under the JVM temp directory. Each target name is the contribution's
 * sub-schema file name with its extension cut and ".json" appended.
 */
package ch.veltavan.ivy.config.schema.collector;

import ch.veltavan.ivy.config.schema.generate.YamlSchemaGenerator;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.LatestYaml;
import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.SystemUtils;

public class SchemaBuilder {

  public static void main(String[] args) {
    var builder = new SchemaBuilder(new YamlFile(args[0]));
    if (args.length > 1) {
      builder.setOutDir(Path.of(args[1]));
    }
    builder.build();
  }

  private final YamlFile yaml;
  private Path outDir;

  public SchemaBuilder(YamlFile yaml) {
    this.yaml = yaml;
    this.outDir = SystemUtils.getJavaIoTmpDir().toPath();
  }

  public void setOutDir(Path out) {
    this.outDir = out;
  }

  public void build() {
    YamlVersion latest = LatestYaml.of(this.yaml);
    // The version subdirectory, outDir/<version>, is created before the loop so that every
    // Files.write finds its parent directory.
    var schemaDir = outDir.resolve(latest.version());
    try {
      Files.createDirectories(schemaDir);
      for (var contrib : generator(yaml).contribs().toList()) {
        var file = contrib.yaml().subSchemaFile().cutExtension() + ".json";
        var target = schemaDir.resolve(file);
        // The pretty-printed schema is split into lines and written out, replacing any existing
        // file of that name.
        Files.write(target, contrib.schema().toPrettyString().lines().toList());
      }
    } catch (IOException ex) {
      throw new RuntimeException("Failed to write schemas of " + yaml.name(), ex);
    }
  }

  private static YamlSchemaGenerator generator(YamlFile yaml) {
    return new YamlSchemaGenerator(yaml)
      .property("config.version", LatestYaml.of(yaml).version());
  }
}
