package ch.veltavan.ivy.richdialog.testframework.operator;

import com.solvozo.testframework.operator.IComponentChooser;

import java.awt.Component;

public class InstanceOfClassComponentChooser implements IComponentChooser {

    private Class<?> fClass;

    /**
     * Construct a chooser which matches widgets of the given class. Subclasses
     * match too. You may also specify interfaces.
     * 
     * @param requiredClass
     */
    public InstanceOfClassComponentChooser(Class<?> requiredClass) {
        fClass = requiredClass;
    }

    /**
     * Returns <code>true</code> if component is an instance of given swing
     * class
     */
    public boolean checkComponent(Component comp) {
        // Subclasses and implementers of an interface match; a null component never does, since
        // isInstance returns false for null.
        return fClass.isInstance(comp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "Matches components by their class";
    }
}
