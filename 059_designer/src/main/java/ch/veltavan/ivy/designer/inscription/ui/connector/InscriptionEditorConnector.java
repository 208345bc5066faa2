/*
 * Builds the inscription editor for a connector: the constructor wraps the connector in a
 * ConnectorConfigurator and adds one name tab whose UI model works on that configurator. When
 * changes are applied, the base class finishes its own step first and the configurator then writes
 * the edits back to the connector.
 */
package ch.veltavan.ivy.designer.inscription.ui.connector;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.connector.ConnectorConfigurator;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorConnector extends BasicInscriptionEditor<Connector>
{
  private final ConnectorConfigurator elementConfigurator;

  public InscriptionEditorConnector(Connector arc, IIvyProject ivyProject)
  {
    super(arc, ivyProject);
    // Must be set before createNameTab runs, because the tab's UI model is built on this field.
    this.elementConfigurator = new ConnectorConfigurator(arc, configuratorContext(ivyProject));
    addTab(createNameTab());
  }

  private NameTab createNameTab()
  {
    var model = new NameTabUiModel(this.elementConfigurator);
    // Both visibility suppliers always return false, so the description and documents fields are
    // hidden for connectors.
    model.description.withVisibility(() -> false);
    model.documents.withVisibility(() -> false);
    return new NameTab(model);
  }

  @Override
  public String getHelpID()
  {
    return "";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    this.elementConfigurator.applyToModel();
  }
}
