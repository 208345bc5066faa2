/*
 * Activates the ivyscript editor context while a widget holding this listener has focus, so
 * bindings scoped to that context apply, and deactivates it on focus loss or dispose.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public class IvyScriptEditorActionFocusListener implements FocusListener {

  private static final String IVYSCRIPT_EDITOR_CONTEXT = "ch.veltavan.ivy.designer.ui.context.ivyscripteditor";
  private IContextActivation fContextActivation;
  private IContextService fContextService;

  public IvyScriptEditorActionFocusListener() {
    if (EclipseUiUtil.isUiRunning()) {
      fContextService = PlatformUI.getWorkbench().getService(IContextService.class);
    }
  }

  @Override
  public void focusGained(FocusEvent e) {
    // Only one activation is held at a time; repeated focus events without a loss in between don't
    // stack activations.
    if (fContextActivation != null) {
      return;
    }
    fContextActivation = fContextService.activateContext(IVYSCRIPT_EDITOR_CONTEXT);
  }

  @Override
  public void focusLost(FocusEvent e) {
    deactivateContext();
  }

  private void deactivateContext() {
    if (fContextActivation != null) {
      fContextService.deactivateContext(fContextActivation);
      // Cleared so the next focusGained activates the context again and a later dispose does
      // nothing.
      fContextActivation = null;
    }
  }

  public void dispose() {
    deactivateContext();
  }

}
