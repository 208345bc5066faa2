/*
 * Configures a TaskEndPage and builds its script model once, at construction. Through the
 * PageConfigurer contract it hands its page settings to a PageModifierConfigurator, so page
 * validation can run on this element.
 */
package ch.veltavan.ivy.process.config.event.end;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;

public class TaskEndPageConfigurator
        extends AbstractProxyElementConfigurator<TaskEndPage>
        implements PageModifierConfigurator.PageConfigurer
{
  public final IvyScriptInscriptionModel scriptModel;

  public TaskEndPageConfigurator(TaskEndPage processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);

    scriptModel = scriptModelBuilder().toModel();
  }

  @Override
  public PageModifierConfigurator toPageModifierConfigurator()
  {
    // Each call creates a new holder that shares this configurator's project, its element and its
    // single script model.
    return new PageModifierConfigurator(this, scriptModel);
  }
}
