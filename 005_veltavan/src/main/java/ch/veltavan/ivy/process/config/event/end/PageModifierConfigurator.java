/*
 * Gathers what page validation needs from a proxy element configurator: its project, its WebPaged
 * process element and a script model. Configurators that expose a page implement PageConfigurer to
 * hand out such a holder, which PageModifierValidator then reads through the public fields.
 */
package ch.veltavan.ivy.process.config.event.end;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.project.model.ProjectModel;

public class PageModifierConfigurator extends AbstractElementHolder<WebPaged>
{
  public final ProjectModel project;
  public final WebPaged processElement;
  public final IvyScriptInscriptionModel scriptModel;

  /**
   * The type parameter lets any configurator whose element is a WebPaged subtype act as parent.
   * Its element goes to the holder base and is also kept in processElement.
   */
  public <P extends WebPaged> PageModifierConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel)
  {
    super(parent.processElement);
    project = parent.project;
    processElement = parent.processElement;
    this.scriptModel = scriptModel;
  }

  public interface PageConfigurer
  {
    PageModifierConfigurator toPageModifierConfigurator();
  }
}
