/*
 * Shows the editor's browser toolbar only while the script text widget has focus, and hides it
 * when focus leaves. installOn attaches a listener only when the editor has such a toolbar and is
 * not in multiline style, and the constructor hides the toolbar at once. Each focus change toggles
 * visibility and the width hint, then lays out the parent again so the change takes effect.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle.IIvyScriptEditorStyle;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.ToolBar;

class ToolbarActivator implements FocusListener {

  private ToolBar toolbar;

  public ToolbarActivator(ToolBar browsersToolBar) {
    this.toolbar = browsersToolBar;
    show(false);
  }

  public static void installOn(IvyScriptEditor editor) {
    if (editor.browsersToolBar == null) {
      return;
    }
    if (editor.getEditorStyle().equals(IIvyScriptEditorStyle.MULTILINE_STYLE)) {
      return;
    }
    ToolbarActivator me = new ToolbarActivator(editor.browsersToolBar);
    editor.getSourceViewer().getTextWidget().addFocusListener(me);
  }

  @Override
  public void focusLost(FocusEvent e) {
    show(false);
    toolbar.getParent().layout();
  }

  @Override
  public void focusGained(FocusEvent e) {
    show(true);
    toolbar.getParent().layout();
  }

  /**
   * Activates or deactivates the visibility of the toolbar
   * 
   * @param doShow - <code>true</code> to show; <code>false</code> to hide
   */
  private void show(boolean doShow) {
    toolbar.setVisible(doShow);
    hideButPreserveHeight(doShow);
  }

  private void hideButPreserveHeight(boolean doShow) {
    var gridData = (GridData) toolbar.getLayoutData();
      if (doShow) {
        // -1 is SWT.DEFAULT, letting the layout use the toolbar's preferred width; 0 collapses the
        // width while the height hint is left as it is.
        gridData.widthHint = -1;
      } else {
        gridData.widthHint = 0;
      }
  }

}
