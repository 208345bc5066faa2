/*
 * Describes the action that copies rich dialog data to its UI panel. The action table lives under
 * the RD_RDDATA_2_UI_ACTION aspect, there is no out declaration, and the only out variable added
 * here is the panel, typed with the dialog's panel class. Setting the action table also copies it
 * to the process class prototype when the node's class is a process class and the node sits
 * directly under the root object.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogProcess;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.List;

/**
 * Interface for data to ui panel action data wrapper Action specific information of a data wrapper.
 */
public class RichDialogData2UiPanelActionInfo extends ActionInfo {
  private static final Logger LOGGER = Logger.getPackageLogger(RichDialogUiPanel2DataActionInfo.class);

  public RichDialogData2UiPanelActionInfo(DataWrapperRichDialogProcess dw) {
    super(dw);
  }

  @Override
  public String getAspectActionTable() {
    return Aspects.RD_RDDATA_2_UI_ACTION;
  }
  
  @Override
  protected void addOutVariables(List<Variable> variables) {
    try {
      // The panel variable is added only when a rich dialog is found for this node. Any exception
      // during the lookup is logged and leaves the list unchanged.
      IRichDialog richDialog = getIvyProject().getProjectRichDialogManager().getRichDialog(getZObject());
      if (richDialog != null) {
        IIvyClass<?> panelClass = richDialog.getIvyScriptPanelClass();
        variables.add(IvyScriptProcessVariables.PANEL.getVariable(panelClass, IvyScriptProcessVariableHelp.HelpContext.DEFAULT));
      }
    }
    catch (Exception ex) {
      LOGGER.error("Could not evaluate rich dialog class", ex);
    }
  }

  @Override
  public String getAspectOutDecl() {
    // NONE marks that this action has no out declaration aspect.
    return Aspects.NONE;
  }

  @Override
  public void setActionTable(AssignmentDescription[] actionTable) {
    super.setActionTable(actionTable);
    if (getZObject().getZClass().isProcessZClass() && (getZObject().getSupernodeOrNull() == getZFacade().rootObject())) {
      // also store the action table on the prototype of the process class
      try {
        // The text is read back from this node after super.setActionTable has stored it, so the
        // prototype receives exactly what the node now holds. If the copy fails, the node keeps
        // the new table.
        DatawrapperHelper.setText(getZObject().getZClass().getPrototype(), getAspectActionTable(),
            getText(getAspectActionTable(), ""), getZFacade());
      }
      catch (Exception ex) {
        // The failure is logged and an assertion is raised; the prototype keeps its old
        // action table.
        LOGGER.error("Could not store action table on the prototype of the process class", ex);
        assert false : "Cannot change process id " + ex.getLocalizedMessage();
      }
    }
  }
  
}
