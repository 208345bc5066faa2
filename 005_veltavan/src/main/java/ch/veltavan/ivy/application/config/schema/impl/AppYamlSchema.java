package ch.veltavan.ivy.application.config.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchemaRef;

import java.net.URI;

/**
 * Reference to the latest schema of {@link YamlFile#APP app.yaml}
 */
public final class AppYamlSchema
{

  /**
   * Resolved once at class initialisation; refers to the newest schema version for app.yaml.
   */
  public static final URI APP_URI = YamlSchemaRef.latestUriOf(YamlFile.APP);

}
