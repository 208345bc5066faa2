/*
 * Parses a migrate-engine command line holding only the old engine directory, without executing
 * anything. Through the parsed subcommand's user object, it checks that the path lands in its
 * field and that tmpDir stays false.
 */
package ch.veltavan.ivy.engine.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.veltavan.ivy.engine.cli.command.EngineConfigCliCommand;
import ch.veltavan.ivy.engine.cli.command.migrate.engine.MigrateEngineCommand;

import org.junit.jupiter.api.Test;

class MigrateEngineCommandTest
{
  @Test
  void takesTheOldEngineDirAlone()
  {
    var parsed = EngineConfigCliCommand.createCommandLine().parseArgs("migrate-engine", "/opt/old-engine");

    var command = (MigrateEngineCommand) parsed.subcommand().commandSpec().userObject();
    assertEquals("/opt/old-engine", command.oldEngineDir);
    assertFalse(command.tmpDir);
  }
}
