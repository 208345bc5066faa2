/*
 * Request tab that owns a RestClientCallRequestUiModel built from the configurator. When its UI is
 * requested, it builds the request composite and binds each UI model to its widget. Target and
 * body models are bound in helper methods with their own IvySwtBinder instances, while the JAX-RS
 * models use the binder passed in. Binding events that change which widgets are shown or how large
 * they are call ui.reflow.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestFormTable.RestFormTableBinder;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestMethod.RestMethodBinder;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestParameterTable.RestParameterTableBinder;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestPathComposite.ApiBrowserBinder;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestPathComposite.RestPathBinder;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class RestClientCallRequestTab extends AbstractUiModelSwtInscriptionTab<RestClientCallRequestUiModel> 
implements UiModelInscriptionTab {

  private RestClientCallRequestComposite ui;

  public RestClientCallRequestTab(RestClientCallConfigurator elementConfigurator) {
    super(new RestClientCallRequestUiModel(elementConfigurator));
  }

  @Override
  public String getTabName() {
    return "Request";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder) {
    // ui must be assigned before bindTarget and bindBody run, because the ui::reflow references
    // there are bound to this instance at the moment they are created.
    ui = new RestClientCallRequestComposite(parent);
    bindTarget(model.target, ui.grpTarget);
    bindBody(model.body, ui.grpBody);

    binder.bind(model.jaxRsGroup).to(ui.grpJaxRs).onVisibleChange(ui::reflow);
    // Sets the starting visibility from the model, because the binding above reacts only to later
    // visibility changes.
    ui.grpJaxRs.setVisible(model.jaxRsGroup.isVisible());
    binder.bind(model.jaxRsScript).to(ui.grpJaxRs.scriptEditor);
    return ui;
  }
  
  private void bindTarget(RestTargetUiModel target, RestTargetGroup grpTarget) {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(target.openApiMode).to(grpTarget.toggleOpenApi);
    binder.bind(target.client).to(grpTarget.client.viewer);
    RestMethodBinder.bind(target.method, grpTarget.method);
    
    binder.bind(target.targetUri).to(grpTarget.lblUri);
    binder.bind(target.clientRdmEditor).to(grpTarget.client.editorButton);
    binder.bind(target.clientRdmCreator).to(grpTarget.client.createButton);
    RestPathBinder.bind(target.path, grpTarget.path);
    binder.bind(target.pathAttribute).to(grpTarget.path.btnAttributeBrowser);
    ApiBrowserBinder.bind(target.methodBrowser, grpTarget.path.openApiBrowser);
    RestParameterTableBinder.bind(target.parameters, grpTarget.restParamTable)
      .onValueChange(ui::reflow);
    binder.bind(target.headers).to(grpTarget.headers);
    binder.bind(target.properties).to(grpTarget.properties);
    // The expanders open on start only when headers or properties differ from their defaults, so
    // entered values are visible at once.
    grpTarget.headersExpander.setExpanded(!target.headers.isDefault());
    grpTarget.propertiesExpander.setExpanded(!target.properties.isDefault());
  }

  private void bindBody(RestBodyUiModel body, RestBodyGroup grpBody) {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(body.bodyGroup).to(grpBody).onVisibleChange(ui::reflow);
    grpBody.setVisible(body.bodyGroup.isVisible());
    // A new input type swaps the raw, form and entity inputs, which changes the layout height.
    binder.bind(body.bodyInputType).to(grpBody.inputType).onValueChange(ui::reflow); 
    binder.bind(body.bodyMediaType).to(grpBody.cmbMediaType);
    binder.bind(body.bodyRawMacro).to(grpBody.rawInput);
    RestFormTableBinder.bind(body.bodyForm, grpBody.formInput);
    binder.bind(body.bodyEntityType).to(grpBody.entityType.cmbType);
    // The entity type widget is given the project found through the configurator's project and its
    // process model version.
    grpBody.entityType.setIvyProject(IIvyProject.of(IProcessModelVersion.of(model.configurator.project)));
    binder.bind(body.bodyEntity).to(grpBody.entityInput);
  }
}
