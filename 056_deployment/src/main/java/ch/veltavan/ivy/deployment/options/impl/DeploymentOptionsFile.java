package ch.veltavan.ivy.deployment.options.impl;

import ch.veltavan.ivy.deployment.DeploymentOptions;

import java.nio.file.Path;

public class DeploymentOptionsFile {

  private static final String OPTIONS = "options";
  private static final String OPTIONS_FILE_PREFIX = "deploy." + OPTIONS;

  /**
   * Reads the options file next to the deployment file (<strong>deploymentFileName</strong>.options).
   * If there is none, the deploy.options file inside the zip or project directory is read.
   *
   * @param deploymentFile the file or directory to deploy
   * @param zipOrProjectDirectory the zip or project directory that may contain a deploy.options file
   * @return the read options or {@link DeploymentOptions#DEFAULT} when no options file is found
   */
  public static DeploymentOptions read(Path deploymentFile, Path zipOrProjectDirectory) {
    // The options file next to the deployment file takes precedence. For myProduct.jar this reads
    // myProduct.jar.options.yaml in the same directory.
    var specificOpts = new DeployOptionsConfigFile(deploymentFile.getParent(),
        deploymentFile.getFileName() + "." + OPTIONS).parse();
    if (specificOpts != null) {
      return specificOpts;
    }
    // Used only when no deployment-specific options could be read, so there is no merging between
    // the two files.
    var packedOpts = new DeployOptionsConfigFile(zipOrProjectDirectory, OPTIONS_FILE_PREFIX).parse();
    if (packedOpts != null) {
      return packedOpts;
    }
    return DeploymentOptions.DEFAULT;
  }

  /**
   * @param deploymentFile e.g. myProduct.jar
   * @param optionsFilePath e.g. myProduct.jar.options
   * @return true if optionsFilePath is a myProduct.jar.options file
   */
  public static boolean isOptionsFile(Path deploymentFile, Path optionsFilePath) {
    var prefix = deploymentFile.getFileName() + "." + OPTIONS;
    // This is a prefix match, so myProduct.jar.options.yaml also counts as an options file.
    return optionsFilePath.getFileName().toString().startsWith(prefix);
  }
}
