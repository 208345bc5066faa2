/*
 * Registers the Active Directory configuration schema: yaml() names the sub-schema file under the
 * ivy YAML file, and schema() gives the class it is built from.
 */
package ch.veltavan.ivy.security.identity.jndi.ads;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class MicrosoftActiveDirectorySchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("security-idp-msad.json");
  }

  @Override
  public Class<?> schema()
  {
    return MicrosoftActiveDirectorySchema.class;
  }
}
