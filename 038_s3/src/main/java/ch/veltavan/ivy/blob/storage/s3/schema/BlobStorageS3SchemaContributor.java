/*
 * Adds the S3 blob storage schema to the ivy YAML configuration as the sub-schema file
 * blob-storage-s3.json.
 */
package ch.veltavan.ivy.blob.storage.s3.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class BlobStorageS3SchemaContributor implements SchemaContributor {

    @Override
    public YamlFile yaml() {
        return YamlFile.IVY.addSub("blob-storage-s3.json");
    }

    @Override
    public Class<?> schema() {
        return BlobStorageS3Schema.class;
    }
}
