/*
 * Validates YAML files or already parsed nodes against one JSON schema and returns the error
 * messages, which are empty when the input is valid.
 */
package ch.veltavan.ivy.config.schema.validation;

import com.networknt.schema.Schema;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.dataformat.yaml.YAMLFactory;

public class SchemaValidator
{
  /**
   * A single shared mapper that reads YAML text into Jackson trees.
   */
  private static final ObjectMapper YAML_MAPPER = new ObjectMapper(new YAMLFactory());
  private final Schema schema;

  public static SchemaValidator forUri(URI schemaId)
  {
    // The schema is loaded from the classpath by its id through SchemaLoader.
    return new SchemaValidator(SchemaLoader.loadClasspath(schemaId));
  }
  
  public SchemaValidator(Schema schema)
  {
    this.schema = schema;
  }
  
  /**
   * A missing or blank file yields no errors rather than failing.
   */
  public List<String> validateYaml(Path file)
  {
    var app = loadYaml(file);
    if (app == null)
    {
      return List.of();
    }
    return validate(app);
  }
  
  public List<String> validate(ObjectNode app)
  {
    // Only getMessage of each validation result is kept.
    return schema.validate(app).stream()
      .map(e -> e.getMessage())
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
      // A top-level list or scalar fails this cast. That failure, like read and parse errors, is
      // caught below and rethrown as a RuntimeException naming the file.
      return (ObjectNode) YAML_MAPPER.readValue(rawYaml, JsonNode.class);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to load "+file+ " for schema validation.", ex);
    }
  }
}
