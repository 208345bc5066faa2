/*
 * Registers OfflineDialogSchema as the schema for the offline-dialog.json sub path added to
 * YamlFile.IVY, via both SchemaContributor methods.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class OfflineDialogSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("offline-dialog.json");
  }

  @Override
  public Class<?> schema() {
    return OfflineDialogSchema.class;
  }
}
