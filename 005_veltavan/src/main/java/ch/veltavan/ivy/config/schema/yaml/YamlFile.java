/*
 * Names a YAML configuration file, optionally paired with a JSON sub-schema file name. The
 * constants cover three fixed files. addSub and mainFile return copies with the pairing set or
 * cleared, and subSchemaFile turns the sub-schema name into an entry of its own.
 */
package ch.veltavan.ivy.config.schema.yaml;

import java.nio.file.Path;

public record YamlFile(String name, String subSchema)
{
  public static final YamlFile IVY = new YamlFile("ivy.yaml");
  public static final YamlFile APP = new YamlFile("app.yaml");
  public static final YamlFile CONFIG = new YamlFile("config.yaml");

  public static YamlFile of(Path path)
  {
    if (path == null)
    {
      return null;
    }
    // Only the last path element is kept, so directories are dropped.
    return new YamlFile(path.getFileName().toString());
  }

  public YamlFile(String name)
  {
    this(name, null);
  }

  /**
   * A non-null sub-schema must end in ".json"; null means there is no sub-schema.
   */
  public YamlFile(String name, String subSchema)
  {
    this.name = name;
    this.subSchema = subSchema;
    verifyJsonExtension(subSchema);
  }

  private static void verifyJsonExtension(String subSchema)
  {
    if (subSchema != null && !subSchema.endsWith(".json"))
    {
      throw new IllegalArgumentException(
              "YAML sub-schema must be a JSON schema file with extension '.json', but got: " + subSchema);
    }
  }

  public YamlFile addSub(String sub)
  {
    return new YamlFile(name(), sub);
  }

  /**
   * The name must contain a dot. "app.yaml" gives "app", while with no dot lastIndexOf returns -1
   * and substring throws.
   */
  public String cutExtension()
  {
    var separator = name().lastIndexOf(".");
    return name().substring(0, separator);
  }

  public YamlFile subSchemaFile()
  {
    if (subSchema() == null)
    {
      return this;
    }
    return new YamlFile(this.subSchema());
  }

  public YamlFile mainFile()
  {
    return new YamlFile(name(), null);
  }
}
