package ch.veltavan.ivy.deployment.directory.impl;

import java.nio.file.Path;

/**
 * Decides which watched directories a scanner handles and how a deployed file maps to an
 * application name.
 */
public interface DeploymentFolderScannerBehavior
{

  void registerWatchService();

  /**
   * This method is executed when the deployment directory scanner starts.
   */
  void deployAlreadyExistingFiles();

  boolean isResponsibleForFile(Path fileToDeploy);

  void informNewFile(Path newFile);

  void informDeletedFile(Path deletedFile);

  String getApplicationName(Path fileToDeploy);

  void stop();

}
