/*
 * Reads deployment options in two ways. An options file holding only a YAML comment gives the
 * default options, and an unquoted number as target version parses the same as that text given to
 * the version range parser.
 */
package ch.veltavan.ivy.deployment.options.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.deployment.DeploymentOptions;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeploymentOptionsFileTest
{
  @Test
  void emptyOptionsFileGivesDefaultOptions(@TempDir Path deployDir) throws Exception
  {
    var project = Files.createDirectory(deployDir.resolve("myProject"));
    var deploymentFile = deployDir.resolve("myProject.iar");
    Files.writeString(deployDir.resolve("myProject.iar.options.yaml"), "# no options yet\n");

    assertEquals(DeploymentOptions.DEFAULT, DeploymentOptionsFile.read(deploymentFile, project));
  }

  @Test
  void unquotedNumberTargetVersionIsReadAsVersion()
  {
    // Without quotes, 1.2 is a YAML number, not a string.
    var yaml = new ByteArrayInputStream("target:\n  version: 1.2\n".getBytes());
    assertEquals(new VersionRangeParser("1.2").parse(), DeployOptionsConfigFile.parse(yaml).targetVersionRange());
  }
}
