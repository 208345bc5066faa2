/*
 * Describes the deployment section of the YAML configuration for JSON schema generation. It holds
 * a watched directory and a nested backup block, and the annotations supply the defaults, examples
 * and descriptions.
 */
package ch.veltavan.ivy.deployment.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

@SuppressWarnings("unused")
@JsonPropertyOrder("Directory")
public class DeploymentSchema
{

  @JsonProperty(defaultValue="deploy")
  @Examples({"//servername/share/file"})
  @JsonPropertyDescription("""
  Directory where the server watches for files to deploy.
  You can specify a remote network location using a UNC path.
  @engine.guide.url@/deployment""")
  public String Directory;
  
  /**
   * Nested block whose Keep value Backup reads as Deployment.Backup.Keep to limit how many backup
   * archives stay on disk.
   */
  public BackupSchema Backup;
  
  public static class BackupSchema
  {
    @JsonProperty(defaultValue="5")
    @JsonPropertyDescription("""
    The number of backups of deployed projects that are kept on disk
    n < 0: infinite number of backups are kept
    n = 0: No backups are made or kept
    n > 0: Number of backups that are kept.""")
    public Integer Keep;
  }
}
