/*
 * Configures a database page element by handing the project and element to the shared proxy
 * configurator base, but offers no script variables for any aspect.
 */
package ch.veltavan.ivy.process.config.activity;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

public class DatabasePageConfigurator extends AbstractProxyElementConfigurator<NodeElement> {

  public DatabasePageConfigurator(IIvyProject project, NodeElement processElement)
  {
    super(project, processElement);
  }

  @Override
  public List<Variable> findVariablesForAspect(String aspectName)
  {
    // Every aspect name yields null instead of a list, so callers must check for null.
    return null;
  }
}
