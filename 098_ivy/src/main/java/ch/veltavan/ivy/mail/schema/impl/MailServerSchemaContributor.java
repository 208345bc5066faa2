/*
 * Links the IVY YAML sub-entry mail-server.json with the annotated class that describes its
 * schema.
 */
package ch.veltavan.ivy.mail.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class MailServerSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("mail-server.json");
  }
  
  @Override
  public Class<?> schema()
  {
    return MailServerSchema.class;
  }
}
