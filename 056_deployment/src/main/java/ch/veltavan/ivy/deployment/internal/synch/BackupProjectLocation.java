package ch.veltavan.ivy.deployment.internal.synch;

import ch.veltavan.ivy.deployment.DeploymentContext;

import java.io.IOException;

/**
 * Backs up a non-empty project location with a Backup named from "pmv-" plus the location's base
 * name, logging through the deployment context.
 */
class BackupProjectLocation
{
  private final ProjectLocation source;

  BackupProjectLocation(ProjectLocation source)
  {
    this.source = source;
  }

  void backup(DeploymentContext context) throws IOException
  {
    if (source.isEmpty())
    {
      return;
    }
    var backup = new Backup(source.path(), "pmv-"+source.baseName());
    backup.backup(context.logger());
  }

}
