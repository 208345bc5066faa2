/*
 * Toolbar group holding a single action from ActionFactory that toggles indicators in the web
 * editor.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar.groups;

import ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions.AbstractWebEditorAction;
import ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions.ActionFactory;

public class ToggleIndicatorsActionGroup extends AbstractWebEditorActionGroup {
  
  private AbstractWebEditorAction[] fActions;
  
  @Override
  protected AbstractWebEditorAction[] getActions()
  {
    return this.fActions;
  }
  
  @Override
  protected void createActions() {
    this.fActions = new AbstractWebEditorAction[]
    { 
    	ActionFactory.getToggleIndicatorAction()
    };
  }
  
  public void dispose() {
    // The base cleanup runs first because it still reads the action array through getActions().
    super.dispose();
    this.fActions = null;
  }

}
