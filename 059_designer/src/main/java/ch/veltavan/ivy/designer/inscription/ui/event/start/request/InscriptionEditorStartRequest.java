/*
 * Assembles the inscription editor for a request start: it creates one RequestStartConfigurator
 * and hands views of it to the name, start, request, trigger, task and case tabs. It also wires
 * dependencies between tabs. The start tab's name feeds the name tab and the request header's
 * start link, the permission section's anonymous checkbox drives the task tab's persist option,
 * and changes to the start parameters refresh the four later tabs. On apply, the configurator
 * writes its collected changes to the model after the base class has finished.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CaseTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.event.start.StartTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.StartTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.event.start.request.task.TaskTabRequestStart;
import ch.veltavan.ivy.designer.inscription.ui.event.start.request.trigger.TriggerTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Point;

public class InscriptionEditorStartRequest extends BasicInscriptionEditor<RequestStart>
{
  private final RequestStartConfigurator elementConfigurator;
  private final TaskTabRequestStart taskTab;
  private final RequestTab requestTab;

  public InscriptionEditorStartRequest(RequestStart startRequest, IIvyProject ivyProject)
  {
    super(startRequest, ivyProject);
    this.elementConfigurator = new RequestStartConfigurator(startRequest, configuratorContext(ivyProject));
    NameTab nameTab = addTab(new NameTab(elementConfigurator));
    StartTab startTab = addTab(new StartTab(elementConfigurator.toInputParamConfigurator(), ParameterTable.ParameterOptions.enhancedInputParameters()));
    // The name tab follows the start signature with a suffix; for example, a signature named start
    // gives start.ivp.
    startTab.synchronizeNameTo(nameTab, element -> element.getSignature().getName() + ".ivp");
    // The request and task tabs are built before they are added, so their models can be wired to
    // each other first.
    requestTab = new RequestTab(elementConfigurator.toRequestModifierConfigurator());
    taskTab = new TaskTabRequestStart(elementConfigurator);
    requestTab.getHeaderModel().startLink.dependsOnValueOf(startTab.model.name);
    taskTab.model.persistModel.persist.dependsOnValueOf(requestTab.model.permissionModel.allowAnonymous);
    List<AbstractTabUiModelSwtInscription> paramVarConsumerTabs = Arrays.asList(
            addTab(requestTab),
            addTab(new TriggerTab(elementConfigurator)),
            addTab(taskTab),
            addTab(new CaseTab(elementConfigurator.toCaseModifierConfigurator())));
    wireParamUpdates(startTab.model, paramVarConsumerTabs);
  }
  
  @Override
  public String getHelpID()
  {
    return "start";
  }
  
  /**
   * Only ValueChangeEvents of the parameter model trigger a refresh. Each listed tab then rereads
   * its values from the model, so it reflects the changed parameters.
   */
  private static void wireParamUpdates(StartTabUiModel startTab, List<AbstractTabUiModelSwtInscription> paramVarConsumerTabs)
  {
    startTab.params.addUiModelListener(evt -> {
      if (evt instanceof ValueChangeEvent)
      {
        paramVarConsumerTabs.forEach(tab -> tab.getModel().updateFromModel());
      }
    });
  }
  
  
  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    elementConfigurator.applyToModel();
  }

  @Override
  public Point getInitialSize()
  {
    return new Point(700, 850);
  }

}
