/*
 * Registers the schema class as a sub-schema file of the IVY YAML config, so that the
 * office365-oauth2 provider's settings are described by that class.
 */
package ch.veltavan.ivy.microsoft.graph.office365.mail.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class Office365OAuth2MailPasswordProviderSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("mail-password-provider-office365-oauth2.json");
  }

  @Override
  public Class<?> schema() {
    return Office365OAuth2MailPasswordProviderSchema.class;
  }
}
