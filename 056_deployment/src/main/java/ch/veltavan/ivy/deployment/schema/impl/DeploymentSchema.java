/*
 * Describes the deployment settings for JSON schema generation through Jackson annotations:
 * Directory, a string defaulting to deploy, and a nested Backup object whose Keep count defaults
 * to 5.
 */
package ch.veltavan.ivy.deployment.schema.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

@JsonPropertyOrder({"Directory"})
public class DeploymentSchema {

  @JsonPropertyDescription("""
          Directory where the server watches for files to deploy.
          You can specify a remote network location using a UNC path.
          @engine.guide.url@/deployment""")
  @JsonProperty(defaultValue = "deploy")
  @Examples("//servername/share/file")
  public String Directory;

  // The public field names, capitalised as written, become the property names in the schema.
  public BackupSchema Backup;

  public static class BackupSchema {
    @JsonPropertyDescription("""
            The number of backups of deployed projects that are kept on disk
            n < 0: infinite number of backups are kept
            n = 0: No backups are made or kept
            n > 0: Number of backups that are kept.""")
    @JsonProperty(defaultValue = "5")
    public Integer Keep;
  }

}
