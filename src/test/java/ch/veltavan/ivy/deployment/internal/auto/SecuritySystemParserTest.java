/*
 * Parses an empty app.yaml and expects null, so an empty file configures no security system.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecuritySystemParserTest
{
  @Test
  void emptyFileConfiguresNoSecuritySystem(@TempDir Path dir) throws Exception
  {
    var appYaml = Files.createFile(dir.resolve("app.yaml"));
    assertNull(new SecuritySystemParser(appYaml).parse());
  }
}
