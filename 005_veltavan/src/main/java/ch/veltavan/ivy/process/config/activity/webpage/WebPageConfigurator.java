/*
 * Configures a web page activity and supplies two views of it: a page-modifier configurator that
 * shares one script model, and a protected-activity configurator for its access settings. A
 * validator asks for both views.
 */
package ch.veltavan.ivy.process.config.activity.webpage;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.end.PageModifierConfigurator;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collections;
import java.util.List;

public class WebPageConfigurator extends AbstractProxyElementConfigurator<WebPage>
        implements PageModifierConfigurator.PageConfigurer
{
  /**
   * Field initializers run after the super constructor, so the builder sees the project and
   * element already stored by the base class.
   */
  public final IvyScriptInscriptionModel scriptModel = scriptModelBuilder().toModel();

  public WebPageConfigurator(IIvyProject project, WebPage element)
  {
    super(project, element);
  }

  @Override
  public List<Variable> findVariablesForAspect(String aspectName)
  {
    // Web pages offer no script variables for any aspect; the result is an empty list, never null.
    return Collections.emptyList();
  }

  @Override
  public PageModifierConfigurator toPageModifierConfigurator()
  {
    // Each call makes a new configurator, but all of them share the single scriptModel built at
    // construction.
    return new PageModifierConfigurator(this, scriptModel);
  }

  public ProtectedActivityConfigurator toProtectedActivityConfigurator()
  {
    // Passing this compiles only because WebPage satisfies the ProtectedActivity bound on the
    // target constructor.
    return new ProtectedActivityConfigurator(this);
  }

}
