/*
 * Configures a ProgramStart element. The constructor builds one script model and registers it in
 * scriptingImpl under "userConfig". The same model instance is handed to every
 * JavaBeanConfigurator this class creates. The protected-start view wraps this configurator, so it
 * shares its element and project.
 */
package ch.veltavan.ivy.process.config.event.start.pi;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;

public class ProgramStartConfigurator extends AbstractProxyElementConfigurator<ProgramStart>
{
  private final IvyScriptInscriptionModel scriptModel;

  public ProgramStartConfigurator(ProgramStart processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    // Built once, so the model registered under "userConfig" and the one passed to
    // JavaBeanConfigurator are the same object.
    this.scriptModel = scriptModelBuilder().toModel();
    this.scriptingImpl.put("userConfig", scriptModel);
  }

  public JavaBeanConfigurator toJavaBeanConfigurator()
  {
    return new JavaBeanConfigurator(this, scriptModel);
  }

  /**
   * Each call returns a new wrapper over the same element.
   */
  public ProtectedStartConfigurator toProtectedStartConfigurator()
  {
    return new ProtectedStartConfigurator(this);
  }
}
