package ch.veltavan.ivy.security.identity.jndi.nds;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

/**
 * Provides the JSON schema to validate the YAML configuration for an Novell eDirectory Directory Service
 */
public class NovellEDirectorySchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    // This registers the schema file name under the ivy YAML.
    return YamlFile.IVY.addSub("security-idp-novell-edir.json");
  }

  @Override
  public Class<?> schema() {
    // The JSON schema is built from this class's fields and annotations.
    return NovellEDirectorySchema.class;
  }
}
