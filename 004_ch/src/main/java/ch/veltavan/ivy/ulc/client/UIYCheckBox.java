/*
 * Check box that can be marked mandatory and pushes an enabling state to its targets and, through
 * ValidationEnablingSupport, to its validators. The state is pushed again when the box is enabled
 * or disabled and when the mandatory flag changes.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.UIYValidator;
import ch.veltavan.ivy.ulc.client.validation.ValidationEnablingSupport;

import com.solvozo.base.client.UICheckBox;
import com.solvozo.base.client.util.IEnablingTarget;

import java.util.List;

public class UIYCheckBox extends UICheckBox implements IMandatoryEnablingSource {

    private boolean fMandatory = false;
    private ValidationEnablingSupport fValidationEnablingSupport = new ValidationEnablingSupport(this);

    public void setEnabled(boolean state) {
        super.setEnabled(state);
        enableListeners();
    }

    public void setMandatory(boolean mandatory) {
        if (fMandatory != mandatory) {
            fMandatory = mandatory;
            enableListeners();
        }
    }

    public boolean isMandatory() {
        return fMandatory;
    }

    public boolean isMandatoryEnabling() {
        // A non-mandatory box never blocks; a mandatory one defers to isEnabling.
        return !isMandatory() || isEnabling();
    }
    
    public boolean isValid() {
            // A disabled or non-mandatory box is always valid; otherwise the superclass's enabling
            // state decides.
            return !isEnabled() || !isMandatory() || super.isEnabling();
    }

    public boolean isEnabling() {
            return !isEnabled() || super.isEnabling();
    }

    protected void enableListeners() {
        boolean state = isEnabling();
        // The list is null when no targets exist; then only the validation support is updated.
        List<?> enablingTargets = getEnablingTargets();
        if (enablingTargets != null) {
            for (Object target : enablingTargets) {
                ((IEnablingTarget)target).setEnabled(state);
            }
        }
        fValidationEnablingSupport.enableListeners();
    }

    public void addValidationTarget(UIYValidator target) {
        fValidationEnablingSupport.addValidationTarget(target);
    }

    public void removeValidationTarget(UIYValidator target) {
        fValidationEnablingSupport.removeValidationTarget(target);
    }
}
