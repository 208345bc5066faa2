/*
 * Wraps a rich dialog process and holds two action infos, one for bindings from the UI panel to
 * the dialog data and one for the reverse direction. Each is created with this wrapper and exposed
 * through its own getter. Updates and environment variables are left to DataWrapperProcess.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.RichDialogData2UiPanelActionInfo;
import ch.veltavan.ivy.datawrapper.internal.RichDialogUiPanel2DataActionInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;

@SuppressWarnings("restriction")
public class DataWrapperRichDialogProcess extends DataWrapperProcess {

  private IActionInfo uiPanel2RichDialogActionInfo = new RichDialogUiPanel2DataActionInfo(this);
  private IActionInfo richDialog2uiPanelActionInfo = new RichDialogData2UiPanelActionInfo(this);

  public DataWrapperRichDialogProcess(ZObject _zObject, IIvyProject ivyProject) {
    super(_zObject, ivyProject);
  }

  public IActionInfo getUIPanel2RichDialogDataBindings() {
    return uiPanel2RichDialogActionInfo;
  }

  public IActionInfo getRichDialogData2UIPanelBindings() {
    return richDialog2uiPanelActionInfo;
  }

  /**
   * Adds nothing to the inherited update; the two binding action infos are not touched here.
   */
  @Override
  public void updateElement(IProcessConfigurator configurator) {
    super.updateElement(configurator);
  }

  @Override
  protected void addEnvironmentVariables(ArrayList<Variable> vl) {
    super.addEnvironmentVariables(vl);
  }
}
