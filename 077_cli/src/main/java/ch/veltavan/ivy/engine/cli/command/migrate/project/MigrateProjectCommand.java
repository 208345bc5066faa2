/*
 * Migrates one or more ivy-project directories by deploying each one onto an in-memory engine,
 * which is started for the run and stopped afterwards. All projects share one
 * BuildAppProjectDeployer whose deployment log goes to a SysOutDeployLog, and each deployment runs
 * inside Sudo.run. A project that fails is reported on standard error, and the loop continues with
 * the next one.
 */
package ch.veltavan.ivy.engine.cli.command.migrate.project;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.deployment.DeploymentLogger;
import ch.veltavan.ivy.engine.cli.command.AbstractCommand;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.build.BuildAppProjectDeployer;
import ch.veltavan.ivy.server.build.InMemoryEngineController;

import java.io.File;
import java.nio.file.Path;

import picocli.CommandLine;

@CommandLine.Command(
    name = MigrateProjectCommand.Cli.NAME,
    description = "Migrates ivy-projects of your development workspace to the latest available version.",
    footer = 
{"  " + MigrateProjectCommand.Cli.SIMPLE_EXAMPLE,
  "  " + MigrateProjectCommand.Cli.FULL_EXAMPLE}
    ,sortOptions = false
)
public class MigrateProjectCommand extends AbstractCommand {
  public interface Cli {
    String NAME = "migrate-project";
    String FULL_NAME = "EngineConfigCli " + NAME;
    String SIMPLE_EXAMPLE = FULL_NAME + " C:/dev/myApp/projectA";
    String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;
    String FULL_EXAMPLE = SIMPLE_EXAMPLE + " ../../myRelativeProjectC";
    String FULL_CLI = "  " + FULL_EXAMPLE;
  }

  // picocli requires at least one directory, so projectDirs is non-empty when executeCommand runs
  // and the printed count is at least 1.
  @CommandLine.Parameters(
      index = "0..", 
      arity = "1..", 
      description = "Directories with an ivy-project. Relative or absolute paths are accepted. \n"
              + "You may collect the directories to convert in advance with a custom script.")
  public File[] projectDirs;
  DeploymentLogger logger = new SysOutDeployLog();
  
  @Override
  public void executeCommand() throws Exception {
    printOutInfo("Starting migration of " + projectDirs.length + " projects.");
    var engine = new InMemoryEngineController(false);
    engine.start();
    try {
      migrateOnEngine(projectDirs);
    }
    finally {
      // Stopping in finally shuts the engine down even when migrateOnEngine throws.
      engine.stop();
    }
  }

  private void migrateOnEngine(File[] projects) throws Exception {
    var buildApp = new BuildAppProjectDeployer(IApplicationRepository.instance());
    // The logger is attached once before the loop, so every project logs through the same logger.
    buildApp.deployment.logger(logger);    
    for (var projectPath : projects) {
      Sudo.run(() -> migrateIfNeeded(buildApp, projectPath.toPath()));
    }
    printOutInfo("Successfully finished migration.");
  }
  
  private static void migrateIfNeeded(BuildAppProjectDeployer buildApp, Path projectPath) {
    printOutInfo("Migrating "+projectPath);
    try {
      buildApp.deploy(projectPath);
    }
    catch (Exception ex) {
      System.err.println("Error while converting project " + projectPath.getFileName().toString());
      ex.printStackTrace();
    }   
  }

}
