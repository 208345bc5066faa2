/*
 * Extends the rich component wrapper to containers, which need a container context for validation.
 * The context is built once in the constructor from either the constructor context or the current
 * panel's validator manager. After each child is added, postAdding registers mandatory children
 * and button groups with the validator and sets up the child's style.
 */
package ch.veltavan.ivy.richdialog.widgets.internal;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogConstructorContext;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.validation.IMandatoryable;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;

import com.solvozo.base.application.ULCButtonGroup;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCToggleButton;

public class RichContainerImpl<R extends ULCContainer> extends RichComponentImpl<R> implements IRichContainerAPI {

  private ULCYContainerContext fRichContainerContext;

  public RichContainerImpl(R container) {
    super(container);
    fRichContainerContext = createContainerContext(container);
  }

  private ULCYContainerContext createContainerContext(R container) {
    // During dialog construction or in the visual editor, the context comes from
    // RichDialogConstructorContext and needs no live panel.
    if (RichDialogConstructorContext.isConstructing() || RichDialogUtil.isRunningInVisualEditor()) {
      return RichDialogConstructorContext.createRichContainerContext(container);
    }
    else {
      IRichDialogPanel panel = RichDialogMetaData.getRichDialogPanel();
      if (panel != null) {
        IValidatorManager validatorManager = panel.getPanelAPI().getValidatorManager();
        if (validatorManager != null) {
          return new ULCYContainerContext(container, validatorManager);
        }
      }
      // At runtime, a missing panel or validator manager makes the constructor itself fail, so a
      // container cannot be created outside a dialog.
      throw new IllegalStateException("Can't create container context.");
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // intentionally empty: the container itself is never enabled or disabled here
  }

  @Override
  public void setupLayoutStyle() {
    // The superclass only logs a warning, so this check only decides whether that warning is
    // logged, skipping it for containers that have no parent yet.
    if (getRichComponent().getParent() != null) {
      super.setupLayoutStyle();
    }
  }

  @Override
  public ULCComponent postAdding(ULCComponent component, Object constraints) {
    // With no validation manager, children are not registered for validation, but their styles are
    // still set up below.
    IValidatorManager validationManager = fRichContainerContext.getValidationManager();
    if (validationManager != null) {
      if (component instanceof IMandatoryable) {
        validationManager.observe((IMandatoryable) component);
      }

      // A toggle button's group is registered through the button. A group shared by three buttons
      // is passed to observe three times, once for each button added.
      if (component instanceof ULCToggleButton) {
        ULCButtonGroup group = ((ULCToggleButton) component).getGroup();
        if (group instanceof IMandatoryable) {
          validationManager.observe((IMandatoryable) group);
        }
      }
    }

    // The child is styled only after being added, so its own setupStyle can find its parent's
    // grid-bag constraints.
    if (component instanceof IStylableWidget) {
      ((IStylableWidget) component).setupStyle();
    }

    return component;
  }

  @Override
  public ULCYContainerContext getContainerContext() {
    return fRichContainerContext;
  }

}
