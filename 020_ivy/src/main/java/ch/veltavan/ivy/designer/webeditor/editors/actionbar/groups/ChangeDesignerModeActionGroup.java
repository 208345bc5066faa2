/*
 * Toolbar group with four actions that switch the web editor between vertical split, horizontal
 * split, design-only and source-only layouts. Each action is built by ActionFactory from an id, a
 * label key, an icon name and the target EditorMode, and it also receives this group.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar.groups;

import ch.veltavan.ivy.designer.webeditor.editors.EditorMode;
import ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions.AbstractWebEditorAction;
import ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions.ActionFactory;
import ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions.ChangeDesignerModeAction;

public class ChangeDesignerModeActionGroup  extends AbstractWebEditorActionGroup {
	
	private ChangeDesignerModeAction [] fActions;
	
	@Override
	protected AbstractWebEditorAction[] getActions() {
		return this.fActions;
	}

	@Override
	protected void createActions() {
		ChangeDesignerModeAction verAction = createStyleAction(
		   "org.eclipse.jst.pagedesigner.vertical",
	      "DesignerStyleActionGroup.CommandLabel.V",
	      "PD_Toolbar_vsplit.gif", 
	      EditorMode.VERTICAL);

	    ChangeDesignerModeAction horAction = createStyleAction(
	      "org.eclipse.jst.pagedesigner.horizotal",
	      "DesignerStyleActionGroup.CommandLabel.H",
	      "PD_Toolbar_hsplit.gif", 
	      EditorMode.HORIZONTAL);

	    ChangeDesignerModeAction designAction = createStyleAction(
	      "org.eclipse.jst.pagedesigner.design",
	      "DesignerStyleActionGroup.CommandLabel.D",
	      "PD_Toolbar_designer.gif", 
	      EditorMode.DESIGN);

	    ChangeDesignerModeAction srcAction = createStyleAction(
	      "org.eclipse.jst.pagedesigner.source",
	      "DesignerStyleActionGroup.CommandLabel.S",
	    "PD_Toolbar_source.gif", EditorMode.SOURCE);
	    
	    // This order fixes the toolbar order and the index pairing with the base class's handlers.
	    this.fActions = new ChangeDesignerModeAction[] {
	    	verAction, horAction, designAction, srcAction
		};
	}
	
	@Override
	public void dispose() {
		// super.dispose still iterates getActions() to remove the toolbar items and unbind the
		// editor, so the array is nulled only afterwards.
		super.dispose();
	    this.fActions = null;
	}

	/**
	 * Passes this group to the factory together with the mode the action selects.
	 */
	private ChangeDesignerModeAction createStyleAction(String actionId, String actionMsg, String imgName, EditorMode viewMode) {
		return ActionFactory.getChangeDesignModeAction(actionId, actionMsg, imgName, viewMode, this);
	}

}
