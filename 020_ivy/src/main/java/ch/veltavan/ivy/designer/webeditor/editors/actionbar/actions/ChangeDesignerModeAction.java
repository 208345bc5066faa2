/*
 * Radio-style action that switches the WebEditor to one EditorMode and stores that choice in the
 * editor input's dialog preferences.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions;

import ch.veltavan.ivy.designer.webeditor.editors.EditorMode;
import ch.veltavan.ivy.designer.webeditor.editors.actionbar.groups.IWebEditorActionGroup;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.HTMLDialogPreference;

import org.eclipse.jface.action.IAction;
import org.eclipse.jst.pagedesigner.PDPlugin;
import org.eclipse.jst.pagedesigner.editors.actions.ActionsMessages;

public class ChangeDesignerModeAction extends AbstractWebEditorAction {

  private EditorMode fViewMode;
  private IWebEditorActionGroup fActionGroup;
  
  public ChangeDesignerModeAction(String actionId, String actionMsg, String imgName, 
     EditorMode mode, IWebEditorActionGroup actionGroup) {
    super(actionMsg, IAction.AS_RADIO_BUTTON);
    setImageDescriptor(PDPlugin.getDefault().getImageDescriptor(imgName));
    
    fActionGroup = actionGroup;
    fViewMode = mode;
    setId(actionId);
    setActionDefinitionId(actionId);
    // The tooltip key is the message key plus ".Tooltip", e.g.
    // "DesignerStyleActionGroup.CommandLabel.V" becomes the key EditorMode uses for VERTICAL.
    setToolTipText(ActionsMessages.getString(actionMsg + ".Tooltip"));
    // Stays disabled until updateState sees an attached editor.
    setEnabled(false);
  }

  public EditorMode getMode() {
    return fViewMode;
  }

  @Override
  public void run() {
    if(getWebEditor() != null) {
      // The ordinal is stored as "designMode", e.g. DESIGN is stored as 2; EditorMode.getSashMode
      // turns it back into a mode and gives VERTICAL for out-of-range values.
      int mode = fViewMode.ordinal();
      getWebEditor().setDesignerMode(fViewMode);
      HTMLDialogPreference.getInstance(getWebEditor().getEditorInput()).setProperty("designMode", mode);
      // The group is refreshed so the other radio actions can recompute their checked state
      // against the new mode.
      fActionGroup.updateActionBars();   
    }
  }
  
  public void setActionGroup(IWebEditorActionGroup actionGroup) {
    fActionGroup = actionGroup;
  }
  
  @Override
  public void updateState() {
    super.updateState();
    if(getWebEditor() != null) {
      setChecked(getMode() == getWebEditor().getDesignerMode());
    } else {
      setChecked(false);
    }
  }
  
}
