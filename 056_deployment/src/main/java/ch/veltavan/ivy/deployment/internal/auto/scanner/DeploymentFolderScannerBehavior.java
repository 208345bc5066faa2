/*
 * One strategy per kind of deployment folder: the scanner asks each whether it owns a file, lets
 * that one build the AutoDeployable, and forwards start, stop and file events to all.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner;

import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;

import java.nio.file.Path;

public interface DeploymentFolderScannerBehavior
{
  void registerWatchService();
  void deployAlreadyExistingFiles();
  boolean isResponsibleForFile(Path fileToDeploy);
  AutoDeployable createAutoDeployable(Path fileToDeploy, boolean onlyDeployIfProjectHashHasChanged);
  void informNewFile(Path newFile);
  void informDeletedFile(Path deletedFile);
  void stop();

}
