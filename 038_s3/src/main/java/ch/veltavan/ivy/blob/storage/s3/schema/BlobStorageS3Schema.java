/*
 * Declares the configuration keys for S3 blob storage and their schema metadata. The public field
 * names match exactly the keys S3Client looks up, so renaming one breaks that lookup; SecretKey is
 * marked as a password.
 */
package ch.veltavan.ivy.blob.storage.s3.schema;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class BlobStorageS3Schema {

    @JsonPropertyDescription("URL to S3 Service")
    @JsonProperty(required = true)
    public String Url;
    
    @JsonPropertyDescription("AccessKey to access the S3 Service ")
    @JsonProperty(required = true)
    public String AccessKey;
    
    @JsonPropertyDescription("SecretKey to access the S3 Service")
    @JsonProperty(required = true)
    @Password
    public String SecretKey;
    
    @JsonPropertyDescription("RegionName of the S3 Service")
    @JsonProperty(defaultValue = "us-east-1")
    public String RegionName;
}
