/*
 * Builds the inscription editor for a web service start element and keeps two configurators, one
 * for the start element and one for the web service process that owns it. The constructor adds
 * name, start, result, web service, task and case tabs, and the web service tab gets both
 * configurators. A change to the start tab's parameters makes the task and case tabs reload from
 * their models. Applying runs the superclass step, then the element configurator, then the process
 * configurator. When a dirty editor is closed, the user may be offered to open a customized Java
 * file for the endpoint.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.awtGuiComponents.helpers.JavaUiUtil;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CaseTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable.ParameterOptions;
import ch.veltavan.ivy.designer.inscription.ui.event.start.StartTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.StartTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.event.start.result.StartResultTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.util.Arrays;
import java.util.List;

public class InscriptionEditorStartWs extends BasicInscriptionEditor<WebserviceStart>
{
  private final WebserviceStartConfigurator elementConfigurator;
  private final WebServiceProcessElementConfigurator processConfigurator;

  public InscriptionEditorStartWs(WebserviceStart webServiceStart, IIvyProject ivyProject)
  {
    super(webServiceStart, ivyProject);
    
    elementConfigurator = new WebserviceStartConfigurator(webServiceStart, configuratorContext(ivyProject));
    // A separate configurator for the web service process returned by the start element. Its edits
    // from the web service tab are applied in finishApplyToModel together with the element's
    // edits.
    processConfigurator = new WebServiceProcessElementConfigurator(webServiceStart.getWebServiceProcess(), configuratorContext(ivyProject));
    
    var nameTab = addTab(new NameTab((AbstractProxyElementConfigurator) elementConfigurator));
    var startTab = addTab(new StartTab(
          elementConfigurator.toInputParamConfigurator(),
          ParameterOptions.enhancedInputParameters()));
    startTab.synchronizeNameTo(nameTab);
    
    addTab(new StartResultTab(
          elementConfigurator.toResultConfigurator(),
          ParameterOptions.enhancedResultParameters()));

    addTab(new WebServiceTab(elementConfigurator, processConfigurator));
    
    // addTab returns the tab it was given. The list therefore holds the task and case tabs whose
    // content depends on the start parameters.
    List<AbstractTabUiModelSwtInscription> paramVarConsumerTabs = Arrays.asList(
            addTab(new TaskTabWs(elementConfigurator.toTaskModifierConfigurator())),
            addTab(new CaseTab(elementConfigurator.toCaseModifierConfigurator())));
    // startTab.model is the start tab's UI model, and its params member is the source of the
    // parameter change events.
    wireParamUpdates(startTab.model, paramVarConsumerTabs);
  }

  /**
   * Static so that the listener captures only the consumer list and not the editor.
   */
  private static void wireParamUpdates(StartTabUiModel startTab, List<AbstractTabUiModelSwtInscription> paramVarConsumerTabs)
  {
    startTab.params.addUiModelListener(evt -> {
      // Only a ValueChangeEvent triggers a refresh, and all other UI model events from the
      // parameters are ignored. On each change, every consumer tab rereads its model through
      // updateFromModel.
      if (evt instanceof ValueChangeEvent)
      {
        paramVarConsumerTabs.forEach(tab -> tab.getModel().updateFromModel());
      }
    });
  }
  
  @Override
  public String getHelpID()
  {
    return "web-service-process-start";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    // Unlike the call-sub editor, this editor keeps the superclass step before it applies its own
    // two configurators.
    super.finishApplyToModel(configurator);
    elementConfigurator.applyToModel();
    processConfigurator.applyToModel();
  }

  @Override
  public void wasClosed()
  {
    super.wasClosed();
    // A clean editor closes without any dialog, and only a dirty one goes on to look for a
    // customized Java file.
    if (isDirty())
    {
      showProjectSpecificJavaFileWarning();
    }
  }

  private void showProjectSpecificJavaFileWarning()
  {
    var jaxWsJavaFile = elementConfigurator.findCustomizedJaxWsBean();
    // When no customized JAX-WS bean is found, the Optional is empty and nothing is shown.
    if (jaxWsJavaFile.isPresent())
    {
      new SwtRunnable()
      {
        public void run()
        {
          String title = "Open Customized Web Service Java File?";
          String message = "Do you want to open the customized Web Service Java file?"
              + "\n\n"
              + "This Web Service Process is implemented by a Java file which contains the configuration/annotation of the Web Service endpoint. "
              + "The file located in the src-folder is under control of the Developer and has to be in line with the configuration of the WS Start Element.";

          // Returns true when the user chooses the first button. The Java editor is then opened in
          // this project on the class named by the configurator's web service name, not on the
          // file that was found.
          final boolean openJavaFile = SwtCommonDialogs.openQuestionDialog(getShell(), title, message,
                  "Yes, open customized Java file", "No thanks");
          if (openJavaFile)
          {
            JavaUiUtil.openJavaEditor(getShell(), getProject().getProject(), elementConfigurator.getWsName().getName());
          }
        }
      }.syncExec();
    }
  }
}
