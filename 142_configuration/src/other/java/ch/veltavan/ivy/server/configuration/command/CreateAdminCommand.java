/*
 * Creates an engine administrator from positional arguments, where name and password are required
 * and full name and email are optional with empty defaults. After the base class has set verbosity
 * and installed the licence, executeCommand builds an Administrator through its builder and saves
 * it with the administrator service.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.ivy.security.administrator.Administrator;
import ch.veltavan.ivy.security.administrator.AdministratorService;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(name = CreateAdminCommand.NAME,
        description = "Creates or updates an administrator",
        footer = 
          { CreateAdminCommand.SIMPLE_CLI,
            CreateAdminCommand.FULL_CLI },
        sortOptions = false)
public class CreateAdminCommand extends AbstractCommand
{

  public static final String NAME = "create-admin";
  // The examples are built from the top-level name so the usage footer shows full invocations,
  // e.g. "  EngineConfigCli create-admin admin <password>".
  public static final String FULL_NAME = EngineConfigCliCommand.NAME+" "+NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME+" admin <password>";
  public static final String SIMPLE_CLI = CLI_PREFIX+SIMPLE_EXAMPLE;
  public static final String FULL_EXAMPLE = FULL_NAME+" admin <password> fullName info@mail.ch";
  public static final String FULL_CLI = CLI_PREFIX+FULL_EXAMPLE;

  @Parameters(index= "0", description = "Name of the administrator")
  public String username;
  
  @Parameters(index= "1", description = "Password of the administrator")
  public String password;
  
  // With arity 0..1 the argument can be omitted, and the field then keeps its empty string rather
  // than null.
  @Parameters(index= "2", arity = "0..1", description = "Optional fullName of the administrator")
  public String fullName = "";
  
  @Parameters(index= "3", arity = "0..1", description = "Optional email of the administrator")
  public String email = "";
  
  @Override
  protected void executeCommand() throws Exception
  {
    var admin = createAdmin();
    var service = AdministratorService.instance();
    service.save(admin);
  }
  
  private Administrator createAdmin()
  {
    return Administrator.create()
            .username(username)
            .password(password)
            .email(email)
            .fullName(fullName)
            .toAdministrator();
  }
}
