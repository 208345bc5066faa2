/*
 * Sets engine configuration values given as key=value arguments. Each pair is compared with the
 * value currently stored. Equal values are only reported, while new or different ones are reported
 * and then written through the configuration instance. With no arguments the properties array
 * stays empty and nothing happens.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.Map;
import java.util.Objects;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(name = SetSystemProperty.NAME,
        description = "Sets one or multiple system properties",
        footer = 
          { SetSystemProperty.SIMPLE_CLI,
            SetSystemProperty.FULL_CLI },
        sortOptions = false)
public class SetSystemProperty extends AbstractCommand
{

  public static final String NAME = "set-property";
  public static final String FULL_NAME = EngineConfigCliCommand.NAME+" "+NAME;
  public static final String SIMPLE_EXAMPLE = FULL_NAME+" Connector.HTTP.Enabled=true";
  public static final String SIMPLE_CLI = CLI_PREFIX+SIMPLE_EXAMPLE;
  public static final String FULL_EXAMPLE = FULL_NAME+" Connector.HTTP.Enabled=true Connector.HTTP.Port=8080";
  public static final String FULL_CLI = CLI_PREFIX+FULL_EXAMPLE;

  @Parameters( description = "Format 'key=value' e.g. Connector.HTTP.Enabled=true")
  public String[] properties = {};

  @Override
  protected void executeCommand() throws Exception
  {
    var config = IConfiguration.instance();
    for(var property : getProperties().entrySet())
    {
      String name = property.getKey();
      String newValue = property.getValue();
      // A missing key yields null, so the comparison below treats it as different, and the message
      // says "Set" rather than "Change".
      String oldValue = (String) config.get(name).orElse(null);
      // Values are compared as strings, so "Connector.HTTP.Port=8080" when "8080" is already
      // stored prints the unchanged message and skips set.
      if (Objects.equals(newValue, oldValue))
      {
        printOutInfo("Not changing configuration '"+name+"' because value is already '"+oldValue+"'.");
      }
      else
      {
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
  }

  private Map<String, String> getProperties()
  {
    return toMap(properties);
  }
  
}
