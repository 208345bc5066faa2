/*
 * Wraps one text operation code of a source viewer (copy, cut, paste, select all or quick assist)
 * as a JFace action that menus or key bindings can trigger. The constructor takes the viewer's
 * text operation target, registers a selection listener on its text widget and sets the first
 * enabled state. From then on every selection event recomputes enablement from canDoOperation, and
 * run asks the target again before doing the operation. The nested subclasses only fix the label,
 * operation code and command id, plus workbench images for the clipboard operations.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action bound to an text operation of a source viewer.
 */
public class TextOperationAction extends Action {

  /**
   * Taken once from the viewer in the constructor; every enablement check and the operation itself
   * go through this target.
   */
  private ITextOperationTarget textOperationTarget;
  /**
   * Operation code such as ITextOperationTarget.COPY, passed unchanged to canDoOperation and
   * doOperation.
   */
  private int operation;
  
  /**
   * Copy action for a source viewer.
   *
   */
  public static class CopyAction extends TextOperationAction {
    public CopyAction(ISourceViewer sourceViewer) {
      super("Copy", sourceViewer, ITextOperationTarget.COPY);
      ISharedImages shareImages = PlatformUI.getWorkbench().getSharedImages();
      setImageDescriptor(shareImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
      setDisabledImageDescriptor(shareImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
      // Binding to the standard workbench copy command lets that command's key binding reach this
      // action; the cut, paste and select all actions do the same with their commands.
      setActionDefinitionId(ActionFactory.COPY.getCommandId());
    }
  }
  
  /**
   * Cut action for a source viewer.
   *
   */
  public static class CutAction extends TextOperationAction {
    public CutAction(ISourceViewer sourceViewer) {
      super("Cut", sourceViewer, ITextOperationTarget.CUT);
      ISharedImages shareImages = PlatformUI.getWorkbench().getSharedImages();
      setImageDescriptor(shareImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
      setDisabledImageDescriptor(shareImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
      setActionDefinitionId(ActionFactory.CUT.getCommandId());
    }
  }
  
  /**
   * Paste action for a source viewer.
   *
   */
  public static class PasteAction extends TextOperationAction {
    public PasteAction(ISourceViewer sourceViewer) {
      super("Paste", sourceViewer, ITextOperationTarget.PASTE);
      ISharedImages shareImages = PlatformUI.getWorkbench().getSharedImages();
      setImageDescriptor(shareImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
      setDisabledImageDescriptor(shareImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
      setActionDefinitionId(ActionFactory.PASTE.getCommandId());
    }
  }
  
  /**
   * SelectAll action for a source viewer.
   *
   */
  public static class SelectAllAction extends TextOperationAction {
    public SelectAllAction(ISourceViewer sourceViewer) {
      super("Select All", sourceViewer, ITextOperationTarget.SELECT_ALL);
      setActionDefinitionId(ActionFactory.SELECT_ALL.getCommandId());
    }
  }
  
  /**
   * QuickAssist action for a source viewer.
   *
   */
  public static class QuickAssistAction extends TextOperationAction {
    public QuickAssistAction(ISourceViewer sourceViewer) {
      super("Quick Fix", sourceViewer, ISourceViewer.QUICK_ASSIST);
      // Uses the Java tooling's quick-assist command id, so the key binding for that command
      // triggers this action.
      setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals");
    }
  }
  
  /**
   * Creates an text operation action for a source viewer.
   * 
   * @param label the action label
   * @param sourceViewer the source viewer the operation is working on
   * @param operation the text operation code
   */
  public TextOperationAction(String label, ISourceViewer sourceViewer, int operation) {
    super(label);
    this.textOperationTarget = sourceViewer.getTextOperationTarget();
    sourceViewer.getTextWidget().addSelectionListener(new TextSelectionListener());
    this.operation = operation;
    // Initial state only; later changes arrive through the selection listener registered above.
    setEnabled(textOperationTarget.canDoOperation(operation));
  }

  @Override
  public void run() {
    // Checked again because the enabled state is refreshed only on selection events, so the
    // target's answer may have changed since the last one.
    if (textOperationTarget.canDoOperation(operation)) {
      textOperationTarget.doOperation(operation);
    }
    super.run();
  }
  
  /**
   * Keeps the action's enabled state in step with the widget: each selection event asks the target
   * again whether the operation can run now.
   */
  private class TextSelectionListener implements SelectionListener {
    @Override
    public void widgetSelected(SelectionEvent e) {
      setEnabled(textOperationTarget.canDoOperation(operation));
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
      setEnabled(textOperationTarget.canDoOperation(operation));
    }
  }

}
