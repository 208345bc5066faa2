package ch.veltavan.ivy.application.config.schema;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchemaRef;

import java.net.URI;

/**
 * Resolved once, when the class is loaded, to the newest schema URI known for the app YAML file.
 */
public final class AppYamlSchema
{
  /** The JSON Schema version compatible to the current engine */
  public static final URI APP_URI = YamlSchemaRef.latestUriOf(YamlFile.APP);
}
