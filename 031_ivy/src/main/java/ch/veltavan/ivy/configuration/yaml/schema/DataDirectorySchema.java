/*
 * Declares the keys of the Data section of the ivy YAML configuration as a Jackson-annotated
 * schema class. Each public field name becomes a property key, and its annotations supply the
 * description text and default shown to users.
 */
package ch.veltavan.ivy.configuration.yaml.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class DataDirectorySchema {

  /**
   * Shared guidance on paths and restarts, joined directly onto the end of each field description
   * below.
   */
  private static final String BANNER = """
      Absolute and relative paths (to the engine root directory) are supported,
      we recommend to use locations outside the engine root directory to facilitate migrations.
      !! STOP YOUR ENGINE before changing this setting !!
      [restart required]""";

  @JsonPropertyDescription("""
      Folder where runtime data will be stored.""" + BANNER)
  @JsonProperty(defaultValue = "data")
  public String Directory;

  @JsonPropertyDescription("""
      Folder where applications are stored, unless otherwise defined in application specific configuration.

      In demo mode: not configurable and set to: [Data.WorkDirectory]/demo-applications""" + BANNER)
  @JsonProperty(defaultValue = "applications")
  public String AppDirectory;

  /**
   * Carries no defaultValue, so the schema documents no default for this key; when it is unset,
   * the description points readers to Directory instead.
   */
  @Deprecated(since="12.0", forRemoval=true)
  @JsonPropertyDescription("""
      DEPRECATED: All runtime data will be stored by default in Data.Directory specified in ivy.yaml. Use Data.Directory
      to change the location of stored files.

      Root folder where application data files are stored.
      A change in this setting will NOT move existing application files to the new location.
      You have to move existing files manually to the new directory.

      If not set the files will be stored under the path Data.Directory configured in ivy.yaml.""" + BANNER)
  public String FilesDirectory;
}
