/*
 * Creates or updates an administrator from positional arguments. The fields filled by picocli are
 * built into an Administrator, the engine's injector is reset and loaded with a server module for
 * the configured system database, and the administrator service then saves the record. Full name
 * and email are optional and stay empty strings when left out.
 */
package ch.veltavan.ivy.engine.cli.command;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager.ServerType;
import ch.veltavan.ivy.persistence.db.init.SystemDatabaseSetup;
import ch.veltavan.ivy.security.administrator.Administrator;
import ch.veltavan.ivy.security.administrator.AdministratorService;
import ch.veltavan.ivy.server.internal.srv.ServerModule;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(
        name = CreateAdminCommand.NAME,
        description = "Creates or updates an administrator",
        footer = {
          CreateAdminCommand.SIMPLE_CLI,
          CreateAdminCommand.FULL_CLI
        },
        sortOptions = false
)
public class CreateAdminCommand extends AbstractCommand
{
  public static final String NAME = "create-admin";
  public static final String FULL_NAME = EngineConfigCliCommand.NAME + " " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME + " admin <password>";
  public static final String SIMPLE_CLI = CLI_PREFIX+SIMPLE_EXAMPLE;
  public static final String FULL_EXAMPLE = FULL_NAME + " admin <password> fullName someone@company.example";
  public static final String FULL_CLI = CLI_PREFIX+FULL_EXAMPLE;
  
  @Parameters(index = "0", description = "Name of the administrator")
  public String username;

  @Parameters(index = "1", description = "Password of the administrator")
  public String password;

  @Parameters(index = "2", arity = "0..1", description = "Optional fullName of the administrator")
  public String fullName = "";

  @Parameters(index = "3", arity = "0..1", description = "Optional email of the administrator")
  public String email = "";

  @Override
  protected void executeCommand() throws Exception
  {
    Administrator admin = createAdmin();
    // The service reaches the security contexts through the engine's injector, which is set up
    // here as for a server on the configured system database (the server is not started).
    DiCore.reset();
    // The connection config is passed as a supplier, so the system database settings are read only
    // when the module calls it, not at this point.
    DiCore.installModules(ServerModule.create(ServerType.STANDARD)
            .systemDbConnectionConfig(() -> SystemDatabaseSetup.getConfiguredSystemDatabaseConfig().getDbConnectionConfig())
            .toServerModule());
    AdministratorService service = AdministratorService.instance();
    // Save depends on the modules installed just above, so it must stay after installModules.
    service.config().save(admin);
  }

  private Administrator createAdmin()
  {
    return Administrator.create().username(username)
            .password(password)
            .email(email)
            .fullName(fullName).toAdministrator();
  }
}
