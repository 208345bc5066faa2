/*
 * Migrates an old engine installation in two phases. First, EngineMigrator.check runs and each of
 * its checks is printed as OK or NOK, with the stack trace of any attached exception. Then, only
 * if the overall check succeeded, the migration runs and reports its events through a
 * SysOutClient. The optional second positional argument is passed to the run to choose whether
 * configuration changes go to a temporary directory.
 */
package ch.veltavan.ivy.engine.cli.command.migrate.engine;

import ch.veltavan.ivy.engine.cli.command.AbstractCommand;
import ch.veltavan.ivy.engine.migration.EngineMigrator;

import picocli.CommandLine;

@CommandLine.Command(
    name = MigrateEngineCommand.NAME,
    description = "Migrates configuration, data and databases from an existing old Engine installation",
    sortOptions = false)
public class MigrateEngineCommand extends AbstractCommand {
  public static final String NAME = "migrate-engine";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;
  private static final String IN_PLACE = """
      If it's an in-place migration you can decide if configuration changes will be made to a temporary directory. Default false.
      Therefore, the new Axon Ivy Engine will be installed in exactly the same place as the old Axon Ivy Engine.
      The configuration files in container environments, such as the ivy.yaml, may are provided in a read-only mode.
      As the migration needs to operate with write access onto these configuration files, you can define whether a temporary directory should be used to perform these changes.
      After the migration, you must manually add these files to the Axon Ivy Engine.
      """;

  @CommandLine.Parameters(index = "0", description = "Directory where the old Engine resides")
  public String oldEngineDir;

  /**
   * Optional second positional argument parsed as a boolean; it stays false when omitted, so no
   * temporary directory is requested.
   */
  @CommandLine.Parameters(index = "1", arity = "0..1", description = IN_PLACE)
  public boolean tmpDir = false;

  @Override
  public void executeCommand() throws Exception {
    var migrator = new EngineMigrator(oldEngineDir);
    var result = migrator.check();
    for (var check : result.checks()) {
      if (check.success()) {
        System.out.println("OK: " + check.message());
      } else {
        System.out.println("NOK: " + check.message());
        if (check.exception() != null) {
          check.exception().printStackTrace();
        }
      }
    }

    // A failed overall check ends the command by returning normally, without throwing and without
    // running the migration; the NOK lines printed above are its only report.
    if (!result.success()) {
      return;
    }

    var client = new SysOutClient();
    System.out.println("\n\nLogs:");
    // From here on, the migrator's progress events are printed by the client below the Logs:
    // heading.
    migrator.run(client, tmpDir);
  }
}
