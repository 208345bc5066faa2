/*
 * Bundles what editing and validating the input side of a callable start needs: the element taken
 * from a proxy configurator, that configurator's project, the script model and access to the call
 * signature.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class InputParamConfigurator extends AbstractElementHolder<CallableStartEventMapping>
{
  public final IvyScriptInscriptionModel scriptModel;
  public final SignatureAccess signature;

  public final ProjectModel project;

  public <P extends CallableStartEventMapping> InputParamConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel)
  {
    // Without an explicit signature access, one is created over the same process element that this
    // holder wraps.
    this(parent, scriptModel, new SignatureAccess((P) parent.processElement));
  }

  public <P extends CallableStartEventMapping> InputParamConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel scriptModel, SignatureAccess signature)
  {
    super((P) parent.processElement);
    this.project = parent.project;
    this.scriptModel = scriptModel;
    this.signature = signature;
  }

  /**
   * Gives validators the class repository of the script model, which they use to resolve parameter
   * types.
   */
  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return scriptModel.getIvyScriptClassRepository();
  }

  /**
   * Implemented by configurators that can expose their input parameter part as an
   * InputParamConfigurator.
   */
  public interface ConfigurableInputParams
  {
    InputParamConfigurator toInputParamConfigurator();
  }
}
