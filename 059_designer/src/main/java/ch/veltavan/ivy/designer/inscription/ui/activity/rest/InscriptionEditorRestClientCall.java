/*
 * Builds the inscription editor for a REST client call element. One RestClientCallConfigurator is
 * created for the element and shared by the name, request and response tabs. The request and
 * response tab models are wired to each other once both tabs exist. The configurator's edits reach
 * the model only in finishApplyToModel, after the base editor's own apply step.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.RestClientCallRequestTab;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.response.RestClientCallResponseTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.masks.DecoratorUpdater;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorRestClientCall extends BasicInscriptionEditor<RestClientCall>
{
  /**
   * Shared by every tab, so all tabs edit the same state; it is written back only by applyToModel
   * in finishApplyToModel.
   */
  private final RestClientCallConfigurator elementConfigurator;

  public InscriptionEditorRestClientCall(RestClientCall rest, IIvyProject project)
  {
    super(rest, project);
    elementConfigurator = new RestClientCallConfigurator(rest, configuratorContext(project));

    this.addTab(new NameTab(elementConfigurator));

    var request = this.addTab(new RestClientCallRequestTab(elementConfigurator));
    var response = this.addTab(new RestClientCallResponseTab(elementConfigurator));
    // Needs both tabs already added, because the response model is handed the request model's
    // target field.
    response.getTabContentModel().wireOpenApi(request.getTabContentModel().target);
    // The updater is bound to this editor and the same configurator the tabs use.
    request.getTabContentModel().wireDecoratorUpdater(new DecoratorUpdater(this, elementConfigurator));
  }

  @Override
  public String getHelpID()
  {
    return "rest-client-activity";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator procConf)
  {
    super.finishApplyToModel(procConf);
    // Runs after the base implementation, so the configurator's changes are applied once the base
    // step has finished.
    elementConfigurator.applyToModel();
  }
}
