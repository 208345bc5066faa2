/*
 * Registers KeycloakIdpSchema as the schema for the security-idp-keycloak.json sub-file of the IVY
 * yaml, pairing the file location with its describing class.
 */
package ch.veltavan.ivy.security.identity.keycloak.config;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class KeycloakIdpSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("security-idp-keycloak.json");
  }

  @Override
  public Class<?> schema() {
    return KeycloakIdpSchema.class;
  }
}
