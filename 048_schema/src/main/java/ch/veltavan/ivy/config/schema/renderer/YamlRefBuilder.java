/*
 * Renders a default reference YAML for a config file. It reads a classpath header resource named
 * like the file, appends the generator's output and writes the result to outDir under the same
 * file name. The generator starts from the root schema at "/<name without extension>/<latest
 * version>/<name without extension>.json", loaded from the classpath. The same classpath loader is
 * used to resolve remote refs.
 */
package ch.veltavan.ivy.config.schema.renderer;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.LatestYaml;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.SystemUtils;

public class YamlRefBuilder {

  private final YamlFile yaml;
  private Path outDir;

  /**
   * Arguments: the first is the YAML file, the optional second is the output directory; the
   * default is the temp directory.
   */
  public static void main(String[] args) {
    var builder = new YamlRefBuilder(new YamlFile(args[0]));
    if (args.length > 1) {
      builder.setOutDir(Path.of(args[1]));
    }
    builder.build();
  }

  public YamlRefBuilder(YamlFile yaml) {
    this.yaml = yaml;
    this.outDir = SystemUtils.getJavaIoTmpDir().toPath();
  }

  public void setOutDir(Path out) {
    this.outDir = out;
  }

  public void build() {
    try {
      String header = loadHeader();
      var yamlDefaults = outDir.resolve(yaml.name());
      Files.writeString(yamlDefaults, header + generator(yaml).render());
    } catch (IOException ex) {
      throw new RuntimeException("Failed to write default reference of " + yaml.name(), ex);
    }
  }

  private String loadHeader() throws IOException {
    var bos = new ByteArrayOutputStream();
    try (var stream = YamlRefBuilder.class.getResourceAsStream("header/" + yaml.name())) {
      stream.transferTo(bos);
    }
    // The header is decoded as UTF-8 and placed directly in front of the rendered body, with no
    // separator added between them.
    return bos.toString(StandardCharsets.UTF_8);
  }

  public static YamlRefGenerator generator(YamlFile yaml) {
    var loader = new ClasspathSchemaLoader();
    var rootRef = "/" + yaml.cutExtension() + "/" + LatestYaml.of(yaml).version()
            + "/" + yaml.cutExtension() + ".json";
    JsonNode rootSchema = loader.loadRef(rootRef);
    var generator = new YamlRefGenerator(rootSchema)
            .remoteLoader(loader);
    // Only the ivy file gets the custom example options; all other files use the generator's
    // defaults.
    if (YamlFile.IVY.equals(yaml)) {
      generator.examples(new IvyYamlExamples());
    }
    return generator;
  }

}
