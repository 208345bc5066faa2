/*
 * Contract for a group of editor toolbar actions: it fills the action bars, binds an editor,
 * refreshes action state and releases everything.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar.groups;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;

import org.eclipse.ui.IActionBars;

public abstract interface IWebEditorActionGroup {

    public abstract void setWebEditor(WebEditor designerEditor);

    public abstract void fillActionBars(IActionBars actionBars);

    public abstract void updateActionBars();

    public abstract void dispose();
}
