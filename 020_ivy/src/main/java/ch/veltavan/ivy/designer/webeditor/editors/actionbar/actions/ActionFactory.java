/*
 * Caches action bar actions in one static map keyed by action id, so every caller asking for the
 * same id gets the same instance.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions;

import ch.veltavan.ivy.designer.webeditor.editors.EditorMode;
import ch.veltavan.ivy.designer.webeditor.editors.actionbar.groups.AbstractWebEditorActionGroup;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;

public final class ActionFactory {
  
  private ActionFactory() {
    
  }

  private static Map<String, Action> fActionMap = new HashMap<String, Action>();
  
  public static ChangeDesignerModeAction getChangeDesignModeAction(String actionId, String actionMsg, 
      String imgName, EditorMode viewMode, AbstractWebEditorActionGroup actionGroup) {
    // When an action is already cached under this id, only its action group is replaced; label,
    // image and mode stay as given at first creation. For example, two calls with id "x" return
    // one object whose group is the second caller's. An entry of another type is overwritten.
    Action action = fActionMap.get(actionId);
    if(action instanceof ChangeDesignerModeAction) {
      ChangeDesignerModeAction changeDesignerModeAction = (ChangeDesignerModeAction) action;
      changeDesignerModeAction.setActionGroup(actionGroup);
      return changeDesignerModeAction;
    }
    ChangeDesignerModeAction newAction = new ChangeDesignerModeAction(actionId, actionMsg, imgName, viewMode, actionGroup);
    fActionMap.put(actionId, newAction);
    return newAction;
  }
  
  public static ToggleIndicatorsAction getToggleIndicatorAction() {
    Action action = fActionMap.get(ToggleIndicatorsAction.TOGGLE_INDICATORS_ACTION_ID);
    if(action instanceof ToggleIndicatorsAction) {
      return (ToggleIndicatorsAction) action;
    }
    ToggleIndicatorsAction newAction = new ToggleIndicatorsAction();
    fActionMap.put(ToggleIndicatorsAction.TOGGLE_INDICATORS_ACTION_ID, newAction);
    return newAction;
  }

}
