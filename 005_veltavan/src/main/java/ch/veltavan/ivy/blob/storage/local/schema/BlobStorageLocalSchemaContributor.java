/*
 * Registers the blob-storage-local.json schema file as a sub file of YamlFile.IVY and binds it to
 * the BlobStorageLocalSchema class.
 */
package ch.veltavan.ivy.blob.storage.local.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class BlobStorageLocalSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("blob-storage-local.json");
  }

  @Override
  public Class<?> schema() {
    return BlobStorageLocalSchema.class;
  }

}
