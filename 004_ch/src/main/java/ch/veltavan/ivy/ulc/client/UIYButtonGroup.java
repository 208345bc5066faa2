/*
 * Button group that acts as a mandatory enabling source: it decides whether its targets, including
 * validators added as targets, should be enabled from whether a user button is enabled, whether
 * the group is mandatory and whether a button is selected. The first button in the group after
 * initialization is kept aside and left out of the enabled check. The state is recomputed and
 * pushed to every target on each selection change through the basic group, on any property change
 * of a member button, and when the mandatory flag flips.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.UIYValidator;

import com.solvozo.base.client.IButtonGroupMember;
import com.solvozo.base.client.UIButtonGroup;
import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.util.IEnablingTarget;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;

public class UIYButtonGroup extends UIButtonGroup implements IMandatoryEnablingSource {

    private List<IEnablingTarget> fTargets;
    private boolean fMandatory = false;
    /**
     * Shared listener added to each member button; any property change on a button, such as its
     * enabled state, recomputes the targets' state.
     */
    private PropertyChangeListener fEnablementStateListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
                updateEnablers();
        }
    };
    /**
     * First element of the group at postInitializeState; isEnabled skips it when deciding whether
     * the group has an enabled button.
     */
    private AbstractButton fNonUserComponent;
    
    @Override
    protected Object createBasicObject(Object[] arguments) {
        // Returning this subclass makes the setSelected override below the one the group uses, so
        // selection changes reach the targets.
        return new UIYButtonGroup.BasicButtonGroup();
    }

    public UIYButtonGroup.BasicButtonGroup getBasicButtonGroup() {
        return ((UIYButtonGroup.BasicButtonGroup)getBasicObject());
    }
    
    @Override
    protected void postInitializeState() {
        super.postInitializeState();
        Enumeration<AbstractButton> elements = getBasicButtonGroup().getElements();
        assert elements.hasMoreElements() : "must contain the toggle button"; //$NON-NLS-1$
        // Requires at least one element; nextElement on an empty enumeration throws
        // NoSuchElementException.
        fNonUserComponent = elements.nextElement();
    }

    public void setMandatory(boolean mandatory) {
        if (fMandatory != mandatory) {
            fMandatory = mandatory;
            updateEnablers();
        }
    }

    public void add(UIComponent uic) {
        if (uic instanceof IButtonGroupMember) {
            IButtonGroupMember member = (IButtonGroupMember)uic;
            // Members without a button are ignored; for the rest the member learns its group and
            // the listener is attached so later button changes update the targets.
            if (member.getButton() != null) {
                getBasicButtonGroup().add(member.getButton());
                member.setButtonGroup(this);
                member.getButton().addPropertyChangeListener(fEnablementStateListener);
            }
        }
    }
    
    public void remove(UIComponent uic) {
        if (uic != null) {
            // Removal goes by the basic component, which must be an AbstractButton; any other
            // component is left untouched.
            Component comp = uic.getBasicComponent();
            if (comp instanceof AbstractButton) {
                getBasicButtonGroup().remove((AbstractButton)comp);
                comp.removePropertyChangeListener(fEnablementStateListener);
            }
        }
    }

    public void removeAll() {
        if (getBasicButtonGroup() != null) {
            // Buttons are copied out first so removing them does not change the collection while
            // it is being enumerated.
            List<AbstractButton> buttons = new ArrayList<AbstractButton>();
            Enumeration<?> e = getBasicButtonGroup().getElements();
            while (e.hasMoreElements()) {
                buttons.add((AbstractButton)e.nextElement());
            }
            for (AbstractButton button : buttons) {
                getBasicButtonGroup().remove(button);
                button.removePropertyChangeListener(fEnablementStateListener);
            }
        }
    }
    
    public class BasicButtonGroup extends UIButtonGroup.BasicButtonGroup {
        public BasicButtonGroup() {
                super(UIYButtonGroup.this);
        }
    
        public void setSelected(ButtonModel m, boolean b) {
            super.setSelected(m, b);
            updateEnablers();
        }
    }

    public boolean isMandatoryEnabling() {
        return isEnabling();
    }

    /**
     * Same condition as isEnabling. Example: a mandatory group with one enabled user button and
     * nothing selected gives false; selecting it or disabling it gives true.
     */
    public boolean isValid() {
            return ((!isEnabled()) 
                    || (!isMandatory()) 
                    || (getBasicButtonGroup().getSelection() != null));
    }

    public boolean isEnabling() {
        return ((!isEnabled()) 
                || (!isMandatory()) 
                || (getBasicButtonGroup().getSelection() != null));
    }
    
    private boolean isEnabled() {
        // True as soon as any button other than the kept-aside first one is enabled; a group
        // holding only that button counts as disabled.
        Enumeration<AbstractButton> elements = getBasicButtonGroup().getElements();
        while (elements.hasMoreElements()) {
            AbstractButton nextElement = elements.nextElement();
            if (!nextElement.equals(fNonUserComponent)) {
                if (nextElement.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addTarget(IEnablingTarget target) {
        getTargets().add(target);
        // A new target gets the current state at once instead of waiting for the next change.
        target.setEnabled(isEnabling());
    }

    public void removeTarget(IEnablingTarget target) {
        getTargets().remove(target);
    }

    private List<IEnablingTarget> getTargets() {
        if (fTargets == null) {
            fTargets = new ArrayList<IEnablingTarget>();
        }
        return fTargets;
    }
    
    public boolean isMandatory() {
        return fMandatory;
    }

    private void updateEnablers() {
        // Computed once and applied to every target.
        boolean state = isEnabling();
        for (IEnablingTarget target : getTargets()) {
            target.setEnabled(state);
        }
    }

    public void addValidationTarget(UIYValidator target) {
        addTarget(target);
    }

    public void removeValidationTarget(UIYValidator target) {
        removeTarget(target);
    }
}
