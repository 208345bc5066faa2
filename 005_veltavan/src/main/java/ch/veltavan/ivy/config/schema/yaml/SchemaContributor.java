package ch.veltavan.ivy.config.schema.yaml;

/**
 * Contributes the JSON schema of a YAML configuration file, or of a sub-schema of it: the class
 * whose fields and Jackson annotations describe the file.
 */
public interface SchemaContributor
{
  /**
   * @return the YAML file, with the sub-schema file name if the schema is a part of it
   */
  YamlFile yaml();

  /**
   * @return the class that describes the schema
   */
  Class<?> schema();
}
