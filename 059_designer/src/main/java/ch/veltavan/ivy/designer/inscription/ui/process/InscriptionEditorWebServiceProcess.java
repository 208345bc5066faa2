/*
 * Inscription editor for a web service process, where the name, web service, values and
 * permissions tabs all share one web-service configurator. Applying commits that configurator and
 * passes its process element to the shared save routine. Unlike InscriptionEditorProcess, it does
 * not refresh subnodes.
 */
package ch.veltavan.ivy.designer.inscription.ui.process;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.process.data.ProcessValuesTab;
import ch.veltavan.ivy.designer.inscription.ui.process.permissions.ProcessPermissionsTab;
import ch.veltavan.ivy.designer.inscription.ui.process.soap.WsProcessTab;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorWebServiceProcess extends BasicInscriptionEditor<WebserviceProcess>
{
  private final WebServiceProcessElementConfigurator configurator;

  public InscriptionEditorWebServiceProcess(WebserviceProcess webServiceProcess, IIvyProject ivyProject)
  {
    // Every web service process gets the same fixed title.
    super(webServiceProcess, "Web Service Process", ivyProject);
    this.configurator = new WebServiceProcessElementConfigurator(webServiceProcess, configuratorContext(ivyProject));
    NameTabUiModel nameTabUiModel = NameTabUiModel.createWithDisabledName((AbstractProxyElementConfigurator) configurator, webServiceProcess::getName);
    addTab(new NameTab(nameTabUiModel));
    // The web service tab receives the whole configurator, while the values and permissions tabs
    // get configurators derived from it.
    addTab(new WsProcessTab(configurator));
    addTab(new ProcessValuesTab(configurator.toDataTypeConfigurator()));
    addTab(new ProcessPermissionsTab(configurator.toPermissionConfigurator()));
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    configurator.applyToModel();
    // Cast to Process because storeOrMakeEditorDirty accepts only that type.
    InscriptionEditorProcess.storeOrMakeEditorDirty((Process) configurator.processElement);
  }

  @Override
  public String getHelpID()
  {
    return "web-service-process-start";
  }
}
