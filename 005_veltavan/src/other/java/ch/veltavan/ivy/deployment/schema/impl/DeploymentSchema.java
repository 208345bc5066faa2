/*
 * Describes the deployment configuration as plain public fields whose Jackson annotations carry
 * property order, descriptions, defaults and examples for schema generation;
 * DeploymentSchemaContributor hands this class over as the schema.
 */
package ch.veltavan.ivy.deployment.schema.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

@JsonPropertyOrder("Directory")
public class DeploymentSchema
{
  @JsonPropertyDescription("Directory where the server watches for files to deploy.\n"
          + "You can specify a remote network location using a UNC path.\n"
          + "@engine.guide.url@/deployment")
  @JsonProperty(defaultValue = "deploy")
  @Examples("//servername/share/file")
  public String Directory;

  // Backup options
  public BackupSchema Backup;

  public static class BackupSchema 
  {
    /**
     * Keep is a boxed Integer with no initial value, so it stays null when unset; the default of 5
     * appears only in the annotation.
     */
    @JsonPropertyDescription("The number of backups of deployed applications that are kept on disk.\n"
             + "n < 0: infinite number of backups are kept\n"
             + "n = 0: No backups are made or kept\n"
             + "n > 0: Number of backups that are kept." )
    @JsonProperty(defaultValue = "5")
    public Integer Keep;
  }
}
