/*
 * Configures a third-party program start element by building an IvyScript inscription model once,
 * in the constructor, and registering it under the key userConfig in the inherited scriptingImpl
 * map. The same model instance is passed to every JavaBeanConfigurator this class creates, so bean
 * configuration and scripting share one model.
 */
package ch.veltavan.ivy.process.config.event.start.pi;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;
import ch.veltavan.ivy.project.model.Project;

public class ThirdPartyProgramStartConfigurator extends AbstractProxyElementConfigurator<ThirdPartyProgramStart>
{
  private final IvyScriptInscriptionModel scriptModel;

  public ThirdPartyProgramStartConfigurator(Project project, ThirdPartyProgramStart processElement)
  {
    super(project, processElement);
    // Runs after super(...), so the project and element are already set on the base class.
    this.scriptModel = scriptModelBuilder().toModel();
    scriptingImpl.put("userConfig", this.scriptModel);
  }

  public JavaBeanConfigurator toJavaBeanConfigurator()
  {
    return new JavaBeanConfigurator(this, scriptModel);
  }

  public ProtectedStartConfigurator toProtectedStartConfigurator()
  {
    // Creates a new configurator on each call, wrapping this one.
    return new ProtectedStartConfigurator(this);
  }

}
