/*
 * Backs up a non-empty project location with Backup, naming the zips
 * pmv-<baseName>-backup-<timestamp>.zip beside it and logging to the deployment log.
 */
package ch.veltavan.ivy.deployment.synch.impl;

import ch.veltavan.ivy.deployment.DeploymentContext;

import java.io.IOException;

class BackupProjectLocation {

  private final ProjectLocation source;

  BackupProjectLocation(ProjectLocation source) {
    this.source = source;
  }

  void backup(DeploymentContext context) throws IOException {
    if (source.isEmpty()) {
      return;
    }
    Backup backup = new Backup(source.path(), "pmv-" + source.baseName());
    backup.backup(context.log());
  }

}
