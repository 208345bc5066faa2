/*
 * Bundles what editing and validating the result side of a callable start needs: the element from
 * a proxy configurator, its project, the script model and access to the call signature, mirroring
 * the input parameter configurator.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class ResultConfigurator extends AbstractElementHolder<CallableStartEventResultMapping>
{
  public final IvyScriptInscriptionModel scriptModel;
  public final SignatureAccess signature;

  public final ProjectModel project;

  public <P extends CallableStartEventResultMapping> ResultConfigurator(
          AbstractProxyElementConfigurator<P> parent, IvyScriptInscriptionModel scriptModel)
  {
    // Without an explicit signature access, one is created over the same process element that
    // becomes the held element.
    this(parent, scriptModel, new SignatureAccess((P) parent.processElement));
  }

  public <P extends CallableStartEventResultMapping> ResultConfigurator(
          AbstractProxyElementConfigurator<P> parent, IvyScriptInscriptionModel scriptModel,
          SignatureAccess signature)
  {
    super((P) parent.processElement);
    this.project = parent.project;
    this.scriptModel = scriptModel;
    this.signature = signature;
  }

  /**
   * Gives validators the class repository of the script model, used to resolve output parameter
   * types.
   */
  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return scriptModel.getIvyScriptClassRepository();
  }

  /**
   * Implemented by configurators that can expose their result part as a ResultConfigurator.
   */
  public interface ConfigurableResult
  {
    ResultConfigurator toResultConfigurator();
  }
}
