/*
 * Checks YAML files or parsed JSON objects against one schema and returns each validation error as
 * its message string. A validator wraps a given schema or one resolved on the classpath from a
 * URI; YAML text is parsed by a shared Jackson mapper into an object node, which is then
 * validated.
 */
package ch.veltavan.ivy.config.schema.validation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.networknt.schema.Error;
import com.networknt.schema.Schema;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public class SchemaValidator
{
  private static final ObjectMapper YAML_MAPPER = new ObjectMapper(new YAMLFactory());
  private final Schema schema;

  public static SchemaValidator forUri(URI schemaId)
  {
    return new SchemaValidator(SchemaLoader.loadClasspath(schemaId));
  }

  public SchemaValidator(Schema schema)
  {
    this.schema = schema;
  }

  public List<String> validateYaml(Path file)
  {
    var app = loadYaml(file);
    // A missing or blank file yields an empty error list instead of a failure.
    if (app == null)
    {
      return List.of();
    }
    return validate(app);
  }

  public List<String> validate(ObjectNode app)
  {
    return schema.validate(app).stream()
            .map(Error::getMessage)
            .collect(Collectors.toList());
  }

  private static ObjectNode loadYaml(Path file)
  {
    if (!Files.exists(file))
    {
      return null;
    }
    try
    {
      var rawYaml = Files.readString(file);
      if (rawYaml.isBlank())
      {
        return null;
      }
      // The cast fails when the YAML top level is not a mapping, such as a list or scalar; that
      // exception, like read errors, is wrapped below.
      var app = (ObjectNode) YAML_MAPPER.readValue(rawYaml, JsonNode.class);
      return app;
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to load " + file + " for schema validation.", ex);
    }
  }
}
