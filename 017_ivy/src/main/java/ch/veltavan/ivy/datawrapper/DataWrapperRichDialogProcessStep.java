/*
 * Wraps a rich dialog script step that holds an out action info and a panel action info. An update
 * sets the element's own type and updates only the out action info. Validation runs the base
 * checks, then the panel info, then the out info. The summary map gets both code texts, under
 * "Code" and "Panel Code".
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.PanelActionInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.activity.dialog.rich.RichDialogScript;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("restriction")
public class DataWrapperRichDialogProcessStep extends DataWrapperNode<RichDialogScript> {

  /**
   * Holds an ActionInfo instance, which is what lets updateElement cast the getter's result back
   * to ActionInfo and call updateElement on it.
   */
  private ActionInfo outActionInfo = new ActionInfo(this);
  private IActionInfo panelActionInfo = new PanelActionInfo(this);

  public DataWrapperRichDialogProcessStep(ZObject _zObject, IIvyProject ivyProject) {
    super(_zObject, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
    ((ActionInfo) getOutActionInfo()).updateElement(configurator);
  }

  public IActionInfo getOutActionInfo() {
    return outActionInfo;
  }

  public IActionInfo getPanelActionInfo() {
    return panelActionInfo;
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    super.validate(event, result);
    getPanelActionInfo().validate(event, result);
    getOutActionInfo().validate(event, result);
  }

  @Override
  protected void addEnvironmentVariables(ArrayList<Variable> vl) {
    super.addEnvironmentVariables(vl);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("Code", getOutActionInfo().getCode());
    infoMap.put("Panel Code", getPanelActionInfo().getCode());
  }
}
