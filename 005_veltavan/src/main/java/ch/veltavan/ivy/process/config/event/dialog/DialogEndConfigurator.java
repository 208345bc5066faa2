/*
 * Configures a dialog end element through the proxy configurator base, and offers no script
 * variables for any aspect.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogEnd;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

public class DialogEndConfigurator extends AbstractProxyElementConfigurator<DialogEnd>
{
  public DialogEndConfigurator(IIvyProject project, DialogEnd element)
  {
    super(project, element);
  }

  @Override
  public List<Variable> findVariablesForAspect(String aspectName)
  {
    // Returns null for every aspect name, so callers must check before using the result.
    return null;
  }
}
