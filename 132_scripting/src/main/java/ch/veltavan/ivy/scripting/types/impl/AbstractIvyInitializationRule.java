/*
 * Describes how values of one external type are created and recognized as default or invalid. The
 * kind fixed at construction decides comparison: immutable rules test identity against
 * getDefaultObject, mutable rules use equals. createInstance returns getDefaultObject when
 * init-with-default is set and otherwise calls createInstanceInternal, which subclasses must
 * override in that case. getDefaultObject and getInvalidValue are called here but not defined in
 * this class.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyInitializationRule;

public abstract class AbstractIvyInitializationRule<E> implements IIvyInitializationRule<E> {

    protected enum Kind {
        IMMUTABLE, MUTABLE;
    }

    protected AbstractIvyInitializationRule(MetaType<E> externalType, Kind ruleKind, boolean initWithDefault) {
        fExternalType = externalType;
        fRuleKind = ruleKind;
        fInitWithDefault = initWithDefault;
        // The string is built once, since the type and kind never change, e.g. a type named X with
        // kind MUTABLE gives "InitializationRule: X [mutable]".
        fToString = "InitializationRule: " + fExternalType.getName() + ((fRuleKind == Kind.IMMUTABLE) ? " [immutable]" : " [mutable]");
    }

    protected AbstractIvyInitializationRule(Class<E> externalClass, Kind ruleKind, boolean initWithDefault) {
        this(MetaType.valueOf(externalClass), ruleKind, initWithDefault);
    }

    private MetaType<E> fExternalType;
    private Kind fRuleKind;
    private boolean fInitWithDefault;

    private String fToString;

    @Override
    public MetaType<E> getExternalType() {
        return fExternalType;
    }

    @Override
    public boolean isImmutable() {
        if (fRuleKind == Kind.IMMUTABLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isMutable() {
        if (fRuleKind == Kind.MUTABLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Final so the init-with-default switch cannot be bypassed; only createInstanceInternal is
     * meant to vary.
     */
    @Override
    public final E createInstance() {
        if (fInitWithDefault) {
            return getDefaultObject();
        } else {
            return createInstanceInternal();
        }
    }

    protected E createInstanceInternal() {
        throw new UnsupportedOperationException(
                "If init-with-default is set to false, you must implement this method in order to provide a custom init value");
    }

    @Override
    public boolean isDefaultObject(Object object) {
        // Immutable defaults are shared instances, so identity is enough; mutable ones may be
        // equal copies and need equals, which requires a non-null object here.
        if (isImmutable()) {
            if (object == getDefaultObject()) {
                return true;
            } else {
                return false;
            }
        } else {
            return object.equals(getDefaultObject());
        }
    }

    @Override
    public boolean knowsDefaultObjectOf(Class<?> clazz) {
        // Only the exact external class matches; a subclass of it returns false.
        if (clazz == fExternalType.getJavaClass()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInvalidValue(Object value) {
        // Invalid values are recognized by identity only, whatever the kind.
        if (value == getInvalidValue()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isEqualToDefaultObject(Object object) {
        // Unlike isDefaultObject this always uses equals, even for immutable rules, and calls it
        // on the argument, so the argument must be non-null.
        return object.equals(getDefaultObject());
    }

    @Override
    public String toString() {
        return fToString;
    }

}
