/*
 * Migration step for upgrades passing 9.1.0 that asks the operator whether to keep 'ivy' as
 * WebServer.IvyContextName in ivy.yaml. If the key is already set, it logs a skip and asks
 * nothing. Otherwise it puts a yes/no question to the migration client. A yes answer writes 'ivy';
 * a no answer leaves ivy.yaml unchanged.
 */
package ch.veltavan.ivy.webserver.internal.migration;

import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;
import ch.veltavan.ivy.migration.input.Quest;

public class PreserveFrontendContext implements MigrationTask
{

  private static final String CONTEXT_NAME = "WebServer.IvyContextName";

  @Override
  public String getDescription()
  {
    return "Optionally configures the WebServer context name '"+CONTEXT_NAME+"' to 'ivy' in 'ivy.yaml'.";
  }

  @Override
  public boolean canRun(MigrationPath migration)
  {
    return migration.upgradePassing("9.1.0");
  }

  @Override
  public int priority()
  {
    return 9999;
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws Exception
  {
    var ivyYaml = engines.getTarget().getIvyYaml();
    
    var contextName = ivyYaml.get(CONTEXT_NAME);
    // Any present value counts as a choice already made, including an empty string.
    if (contextName.isPresent())
    {
      client.log().skip(CONTEXT_NAME+" already set to '" + contextName.get()+"'.");
      return;
    }
    
    var askContext = Quest.yesOrNo("Do you use a frontend webserver that refers /ivy context?",
            "The default WebServer.IvyContextName changed from 'ivy' to empty string ''.\n"
            + "Nevertheless, you can keep the old context 'ivy' in order to be compliant with your http frontend "
            + "such as IIS, Apache or NGINX.");
    var doPreserve = client.choose(askContext);
    // On a no answer nothing is logged or written.
    if (doPreserve)
    {
      client.log().info("Configure legacy '"+CONTEXT_NAME+"' with value 'ivy' in 'ivy.yaml'.");
      ivyYaml.set(CONTEXT_NAME, "ivy");
    }
  }

}
