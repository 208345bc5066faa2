/*
 * Adds lookup of the validator manager that applies to a rich component.
 */
package ch.veltavan.ivy.richdialog.widgets.internal;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogConstructorContext;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;

import com.solvozo.base.application.ULCComponent;

public class ValidatableRichComponentImpl<R extends ULCComponent> extends RichComponentImpl<R> {

  public ValidatableRichComponentImpl(R component) {
    super(component);
  }

  public IValidatorManager getValidatorManager() {
    // During construction or in the visual editor, the manager comes from the constructor context
    // without any panel lookup.
    if (RichDialogConstructorContext.isConstructing() || RichDialogUtil.isRunningInVisualEditor()) {
      return RichDialogConstructorContext.getValidatorManager();
    }
    else {
      IRichDialogPanel panel = RichDialogMetaData.getRichDialogPanel();
      if (panel == null) {
        // At runtime, if no current panel is registered, the innermost panel enclosing the
        // component is used instead. This fallback works only once the component has been placed
        // inside a panel.
        panel = (IRichDialogPanel) RichDialogUtil.getInnermostPanel(getComponent());
      }
      if (panel != null) {
        IValidatorManager validatorManager = panel.getPanelAPI().getValidatorManager();
        if (validatorManager != null) {
          return validatorManager;
        }
      }
      // Reaching here means neither panel source yielded a manager, so callers get an exception
      // rather than null.
      throw new IllegalStateException("No validation manager available");
    }
  }
}
