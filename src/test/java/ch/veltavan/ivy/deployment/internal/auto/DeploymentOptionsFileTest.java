/*
 * Reads the target state for one deployment file in three setups to check which options file wins.
 * With no file the default applies, the project's deploy.options.yaml overrides the default, and
 * an options file named after the deployment file overrides the project's.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.deployment.DeploymentOptions.TargetState;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeploymentOptionsFileTest
{
  @Test
  void optionsBesideTheDeploymentFileWinOverThoseInTheProject(@TempDir Path deployDir) throws Exception
  {
    var project = Files.createDirectory(deployDir.resolve("myProject"));
    var deploymentFile = deployDir.resolve("myProject.iar");
    assertEquals(TargetState.ACTIVE_AND_RELEASED,
            DeploymentOptionsFile.readDeploymentOptions(deploymentFile, project).targetState());

    Files.writeString(project.resolve("deploy.options.yaml"), "target:\n  state: INACTIVE\n");
    assertEquals(TargetState.INACTIVE,
            DeploymentOptionsFile.readDeploymentOptions(deploymentFile, project).targetState());

    // The project file stays in place, so ACTIVE here shows that the file beside the deployment
    // file wins.
    Files.writeString(deployDir.resolve("myProject.iar.options.yaml"), "target:\n  state: ACTIVE\n");
    assertEquals(TargetState.ACTIVE,
            DeploymentOptionsFile.readDeploymentOptions(deploymentFile, project).targetState());
  }
}
