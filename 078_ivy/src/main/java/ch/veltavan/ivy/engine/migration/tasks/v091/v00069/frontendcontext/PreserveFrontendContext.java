/*
 * Builds one configuration write of WebServer.IvyContextName with the value ivy and passes it to
 * the config writer's writeIfNotSet.
 */
package ch.veltavan.ivy.engine.migration.tasks.v091.v00069.frontendcontext;

import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

public class PreserveFrontendContext implements MigrationTask
{
  private static final String CONTEXT_NAME = "WebServer.IvyContextName";
  
  @Override
  public String name()
  {
    return "Configure IvyContextName in ivy.yaml";
  }

  @Override
  public String description()
  {
    return "Axon Ivy Engine no longer serves all pages via <code>/ivy</code>. Configures <code>"+CONTEXT_NAME+"</code> to <code>ivy</code> in <code>ivy.yaml</code>.";
  }

  @Override
  public int version()
  {
    return 69;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    // The key and value are fixed and no existing engine setting is read here, so whether a
    // current value is kept depends on writeIfNotSet.
    var write = ConfigWriter.Write.create()
            .key(CONTEXT_NAME)
            .value("ivy");
    ctx.configWriter().writeIfNotSet(write);
  }

}
