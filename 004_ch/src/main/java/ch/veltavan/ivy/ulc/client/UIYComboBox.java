/*
 * Combo box that can be mandatory and enables or disables its targets to match; validators are
 * registered as ordinary enabling targets. isEnabling, isMandatoryEnabling and isValid all reduce
 * to one condition, which is recomputed and pushed to the targets when the enabled state or the
 * mandatory flag changes.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.UIYValidator;
import ch.veltavan.ulc.vwidget.client.UIVComboBox;

import com.solvozo.base.client.util.IEnablingTarget;

import java.util.List;

public class UIYComboBox extends UIVComboBox implements IMandatoryEnablingSource {

    private boolean fMandatory = false;

    public void setMandatory(boolean mandatory) {
        if (fMandatory != mandatory) {
            fMandatory = mandatory;
            updateEnablers();
        }
    }

    public boolean isMandatory() {
        return fMandatory;
    }
    
    public boolean isMandatoryEnabling() {
        return isEnabling();
    }

    public boolean isValid() {
        // Example: an enabled, mandatory box is valid only if super.isEnabling() is true; a
        // disabled or non-mandatory box is always valid.
        return ((!isEnabled()) 
                || (!isMandatory()) 
                || super.isEnabling());
    }

    public boolean isEnabling() {
        return isValid();
    }

    public void setEnabled(boolean state) {
        super.setEnabled(state);
        updateEnablers();
    }

    private void updateEnablers() {
        boolean state = isEnabling();
        List<?> targets = getEnablingTargets();
        // Null when no targets exist, in which case nothing is pushed.
        if (targets != null) {
            for (Object target : targets) {
                ((IEnablingTarget)target).setEnabled(state);
            }
        }
    }

    public void addValidationTarget(UIYValidator target) {
        addTarget(target); 
    }

    public void removeValidationTarget(UIYValidator target) {
        removeTarget(target);
    }
}
