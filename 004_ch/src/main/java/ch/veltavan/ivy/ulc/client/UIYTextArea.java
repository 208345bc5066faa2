/*
 * Text area whose enabling state combines three checks: the mandatory rule, a server-side error,
 * and, when a data type is set, whether the text converts. That state is pushed to every enabling
 * target, and validators are registered as ordinary targets. Validation-related calls mark the
 * text component as the one currently validated with UIYErrorManagerFocusHandler and reset it in a
 * finally block. A marker text value is ignored, so the initial text can be left untouched.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.UIYErrorManagerFocusHandler;
import ch.veltavan.ivy.ulc.client.validation.UIYValidator;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.ulc.vwidget.client.UIVTextArea;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IDataType;
import com.solvozo.base.client.util.IEnablingTarget;
import com.solvozo.base.shared.ErrorObject;

import java.awt.Color;
import java.util.List;

/**
 * A ULC text area.
 * 
 */
@SuppressWarnings("serial")
public class UIYTextArea extends UIVTextArea implements IMandatoryEnablingSource, IErrorStateWidget {

  /**
   * Changing it through setMandatory refreshes the targets.
   */
  private boolean fMandatory;
  /** Text that is ignored when set as text. */
  public static final String IGNOR_INITIAL_TEXT = "ignore-initial-text";
  private String fValidationErrorMessage;
  /**
   * Any non-null value blocks enabling, and null clears it.
   */
  private ErrorObject fServerSideError;

  /**
   * Informs the ErrorManagerFocusHandler about this validated component before the super method is
   * executed.
   */
  @Override
  public void setValue(Object value) {
    // inform ErrorManagerFocusHandler about this text component
    // (which is the component that is currently validated)
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());
    // The reset sits in finally so the handler is not left pointing at this component when the
    // inherited call throws.
    try {
      super.setValue(value);
    } finally {
      // reset current component
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }

  /**
   * Informs the ErrorManagerFocusHandler about this validated component before the super method is
   * executed.
   */
  @Override
  protected void updateToModel(boolean formated) {
    // inform ErrorManagerFocusHandler about this text component
    // (which is the component that is currently validated)
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());
    try {
      super.updateToModel(formated);
    } finally {
      // reset current component
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }

  @Override
  public boolean isMandatoryEnabling() {
    // A mandatory area with empty text "" gives false; if the area is not mandatory, any text
    // passes.
    return (!isMandatory()) || (getBasicTextComponent().getText().length() > 0);
  }

  public void setEnabled(boolean enabled) {
    // Enables the basic area directly instead of calling the superclass setter, then pushes the
    // new state to the targets.
    super.getBasicTextArea().setEnabled(enabled);
    updateEnablers();
  }

  private void updateEnablers() {
    final boolean enabling = isEnabling();
    final List<?> enablingTargets = getEnablingTargets();
    // The target list can be null, in which case nothing is notified; each entry is cast to
    // IEnablingTarget.
    if (enablingTargets != null) {
      for (Object target : enablingTargets) {
        IEnablingTarget enablingTarget = (IEnablingTarget) target;
        enablingTarget.setEnabled(enabling);
      }
    }
  }

  @Override
  public boolean isEnabling() {

    // inform ErrorManagerFocusHandler about this text component
    // (which is the component that is currently validated)
    UIYErrorManagerFocusHandler.setCurrentValidatedComponent(getBasicTextComponent());
    try {
      if (fDataType == null) {
        // A disabled area never blocks its targets; otherwise there must be no server error and
        // the mandatory rule must hold.
        return (!isEnabled()) || (isMandatoryEnabling() && (!hasServerSideError()));
      } else {
        // With a data type set, the text must also convert: for example, a mandatory area with
        // text that fails conversion gives false.
        return (!isEnabled()) || (isMandatoryEnabling() && (!hasServerSideError())
            && isConvertedToObject());
      }
    } finally {
      // reset current component
      UIYErrorManagerFocusHandler.resetCurrentValidatedComponent();
    }
  }

  @Override
  public void addValidationTarget(UIYValidator target) {
    // Validators join the enabling target list, so they receive the same isEnabling value.
    addTarget(target);

  }

  @Override
  public void removeValidationTarget(UIYValidator target) {
    removeTarget(target);
  }

  @Override
  public boolean isMandatory() {
    return fMandatory;
  }

  @Override
  public void setMandatory(boolean mandatory) {
    // Targets are only updated when the flag actually changes.
    if (fMandatory != mandatory) {
      fMandatory = mandatory;
      updateEnablers();
    }
  }

  @Override
  protected void setText(String text) {
    // Receiving the marker leaves the current text unchanged.
    if (!IGNOR_INITIAL_TEXT.equals(text)) {
      super.setText(text);
    }
  }

  @Override
  public boolean isValid() {
    return isEnabling();
  }

  @Override
  public String getValidationErrorMessage() {
    return fValidationErrorMessage;
  }

  public void setValidationErrorMessage(String mess) {
    fValidationErrorMessage = mess;
  }

  @Override
  public void setServerSideError(IvyErrorObject error, boolean updateEnablers) {
    // The error is stored in any case; targets are refreshed only when the caller asks for it.
    fServerSideError = error;
    if (updateEnablers) {
      updateEnablers();
    }
  }

  public void setDataType(IDataType dataType) {
    fDataType = dataType;
    // A new data type can change whether the text converts, so the targets are refreshed.
    updateEnablers();
  }

  public void setBackgroundColor(int red, int green, int blue) {
    // Colour components must each be between 0 and 255, otherwise Color throws
    // IllegalArgumentException.
    getBasicTextComponent()
        .putClientProperty("ivy.validation.widget.background.color",
            new Color(red, green, blue));
  }

  private boolean hasServerSideError() {
    return fServerSideError != null;
  }

  private boolean isConvertedToObject() {
    try {
      if (!(fDataType instanceof IYDataType)) {
        // A data type that is not an IYDataType counts as a failed conversion, so an enabled area
        // with such a type is never enabling.
        return false;
      }

      ((IYDataType) fDataType).convertToObject(getBasicTextComponent(),
          getBasicTextComponent().getText(), getValue());
      // Only the absence of a conversion exception matters; the converted value is not kept.
      return true;
    } catch (DataTypeConversionException e) {
      return false;
    }
  }
}
