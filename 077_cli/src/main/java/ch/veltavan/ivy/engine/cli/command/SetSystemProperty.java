/*
 * Writes 'key=value' arguments into the engine configuration one entry at a time, skipping entries
 * whose value is already stored and printing what was set or changed.
 */
package ch.veltavan.ivy.engine.cli.command;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.Map;
import java.util.Objects;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(
        name = SetSystemProperty.NAME,
        description = "Sets one or multiple system properties",
        footer = {
          SetSystemProperty.SIMPLE_CLI,
          SetSystemProperty.FULL_CLI
        },
        sortOptions = false
)
public class SetSystemProperty extends AbstractCommand
{
  public static final String NAME = "set-property";
  public static final String FULL_NAME = EngineConfigCliCommand.NAME + " " + NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME + " Connector.HTTP.Enabled=true";
  public static final String SIMPLE_CLI = CLI_PREFIX+SIMPLE_EXAMPLE;
  public static final String FULL_EXAMPLE = FULL_NAME + " Connector.HTTP.Enabled=true Connector.HTTP.Port=8080";
  public static final String FULL_CLI = CLI_PREFIX+FULL_EXAMPLE;
  
  @Parameters(description = "Format 'key=value' e.g. Connector.HTTP.Enabled=true")
  public String[] properties = new String[0];

  @Override
  protected void executeCommand() throws Exception
  {
    IConfiguration config = IConfiguration.instance();
    // The map is built before the loop, so a duplicate key fails before anything is written; entry
    // order need not follow the command line.
    for (Map.Entry<String, String> property : getProperties().entrySet())
    {
      String name = property.getKey();
      String newValue = property.getValue();
      // A missing setting reads as null and picks the 'Set' message below; an argument like 'Foo'
      // without '=' carries the empty value, which differs from null, so it is written.
      String oldValue = config.get(name).orElse(null);
      if (Objects.equals(newValue, oldValue))
      {
        printOutInfo("Not changing configuration '"+name+"' because value is already '"+oldValue+"'.");
        continue;
      }
      if (oldValue == null)
      {
        printOutInfo("Set configuration '"+name+"' to '"+newValue+"'.");
      }
      else
      {
        printOutInfo("Change configuration '"+name+"' to '"+newValue+"' from '"+oldValue+"'.");
      }
      config.set(name, newValue);
    }
  }

  private Map<String, String> getProperties()
  {
    return toMap(properties);
  }
}
