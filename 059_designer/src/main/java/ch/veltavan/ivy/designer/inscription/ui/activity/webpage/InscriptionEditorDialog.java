/*
 * Builds the web page inscription editor around a WebPageConfigurator, which the name tab and the
 * dialog tab share. On apply, the base class finishes its work first, and then the configurator
 * writes the collected edits into the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.webpage;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.webpage.WebPageConfigurator;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.project.IIvyProject;

/**
 * Dialog for editing a WebPage. This is a default inscription editor dialog extended with a special Tab for Links
 * and Permissions.
 *
 */
public class InscriptionEditorDialog extends BasicInscriptionEditor<WebPage>
{
  /**
   * Shared by every tab, and applied to the model after the base class in finishApplyToModel.
   */
  private final WebPageConfigurator configurator;

  public InscriptionEditorDialog(WebPage webPage, IIvyProject project)
  {
    super(webPage, project);
    configurator = new WebPageConfigurator(project, webPage);
    addTab(new NameTab(configurator));
    addTab(new WebPageTab(configurator));
  }

  @Override
  public String getHelpID()
  {
    return "web-page";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator differ)
  {
    super.finishApplyToModel(differ);
    configurator.applyToModel();
  }

}
