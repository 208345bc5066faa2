/*
 * Bundles an error end element with the script model used for its error cause and with the
 * project, both taken from a parent configurator.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.project.model.ProjectModel;

public class ErrorThrowerConfigurator
    extends AbstractElementHolder<ErrorEnd>
{
  public final IvyScriptInscriptionModel scriptModel;
  public final ProjectModel project;
  
  /**
   * Generic on P so that any configurator whose element is an ErrorEnd or a subtype can be the
   * parent. The element and project are read from that parent.
   */
  public <P extends ErrorEnd> ErrorThrowerConfigurator(
          AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel)
  {
    super(parent.processElement);
    this.scriptModel = scriptModel;
    this.project = parent.project;
  }
}
