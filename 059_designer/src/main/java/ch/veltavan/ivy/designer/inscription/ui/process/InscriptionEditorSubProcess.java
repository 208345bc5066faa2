/*
 * Inscription editor for an embedded sub process element. It offers only a name tab, built
 * directly on an embedded-process configurator, and on apply writes that configurator back to the
 * model. Unlike the process editors, it neither refreshes subnodes nor schedules a save.
 */
package ch.veltavan.ivy.designer.inscription.ui.process;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.EmbeddedProcessElementConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorSubProcess extends BasicInscriptionEditor<EmbeddedProcessElement>
{
  private final EmbeddedProcessElementConfigurator configurator;

  public InscriptionEditorSubProcess(EmbeddedProcessElement process, IIvyProject ivyProject)
  {
    super(process, ivyProject);
    this.configurator = new EmbeddedProcessElementConfigurator(process, configuratorContext(ivyProject));
    // The cast selects the proxy-configurator form of the NameTab constructor.
    addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    configurator.applyToModel();
  }

  @Override
  public String getHelpID()
  {
    return "embedded-subprocess";
  }
}
