/*
 * Describes the single setting of the local blob storage, whether files stay in the legacy path
 * layout, as a Jackson-annotated schema class for the configuration.
 */
package ch.veltavan.ivy.blob.storage.local.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class BlobStorageLocalSchema {

  @JsonPropertyDescription("""
          The local document storage stores the files in the local file system.
          The root path will be calculated out of `Data.Directory` in ivy.yaml.

          For the legacy file structure you can enable UseLegacyPath by setting this
          property to true.

          You need to manually move all files to the new place if you change this
          property on a productive system.""")
  @JsonProperty(defaultValue = "false")
  public Boolean UseLegacyPath;
}
