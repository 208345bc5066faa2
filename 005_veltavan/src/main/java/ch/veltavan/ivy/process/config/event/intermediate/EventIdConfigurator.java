/*
 * Holds an identified intermediate element together with the script model used to configure it,
 * and implementers of the nested interface build one from their own element and model.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateIdentified;

public class EventIdConfigurator extends AbstractElementHolder<IntermediateIdentified>
{
  public final IvyScriptInscriptionModel scriptModel;

  /**
   * Any configurator whose element extends IntermediateIdentified can be passed, and only its
   * process element and the given model are kept.
   */
  public <P extends IntermediateIdentified> EventIdConfigurator(
          AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel)
  {
    super(parent.processElement);
    this.scriptModel = scriptModel;
  }

  public interface ConfigurableEventId
  {
    EventIdConfigurator toEventConfigurator();
  }

}
