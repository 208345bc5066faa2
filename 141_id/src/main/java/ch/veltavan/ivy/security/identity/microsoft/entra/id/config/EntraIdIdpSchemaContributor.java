/*
 * Pairs EntraIdIdpSchema with the JSON schema file name, registered as a sub-entry of the IVY YAML
 * file so schema tooling can find both.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id.config;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class EntraIdIdpSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("security-idp-microsoft-entra-id.json");
  }

  @Override
  public Class<?> schema() {
    return EntraIdIdpSchema.class;
  }
}
