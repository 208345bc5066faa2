/*
 * Converts values of one scripting type into another, with the shared handling of null, invalid
 * and default source values done in the final map method before subclass code in mapInternal runs.
 * The constructor reads from the target type whether it supports a default object, what that
 * object is, and its invalid value, and keeps them for every later map call.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;

public abstract class AbstractIvyAdapterRule<S, T> implements IIvyAdapterRule<S, T> {

    private MetaType<S> fSourceType;
    private MetaType<T> fTargetType;

    private boolean fTargetSupportsDefaultObject = false;
    private T fTargetDefaultObject;
    private T fTargetInvalidValue;

    @SuppressWarnings(value = "unchecked")
    protected AbstractIvyAdapterRule(MetaType<S> sourceType, MetaType<T> targetType) {
        fSourceType = sourceType;
        fTargetType = targetType;

        fTargetSupportsDefaultObject = IvyDefaultValues.supportsDefaultObject(targetType.getJavaClass());
        fTargetDefaultObject = IvyDefaultValues.getDefaultObject(targetType.getJavaClass());

        // The target's invalid value is recorded only when the source type also has one; otherwise
        // it stays null and map never takes the invalid-value branch.
        if (IvyInvalidValues.getInvalidValue(sourceType.getJavaClass()) != null) {
            fTargetInvalidValue = IvyInvalidValues.getInvalidValue(targetType.getJavaClass());
        }
    }

    protected AbstractIvyAdapterRule(Class<S> sourceClass, Class<T> targetClass) {
        this(MetaType.valueOf(sourceClass), MetaType.valueOf(targetClass));
    }

    @Override
    public final T map(S sourceObject) {
        // With a null source, subclasses see null in mapInternal only when the target supports a
        // default object, so mapInternal must accept null in that case.
        if (sourceObject == null) {
            if (fTargetSupportsDefaultObject) {
                return mapInternal(sourceObject);
            } else {
                return null;
            }
        }
        if (fTargetInvalidValue != null && IvyInvalidValues.isInvalidValue(sourceObject)) {
            return fTargetInvalidValue;
        }
        // A default source maps to the cached target default; if that default is null, control
        // falls through to mapInternal.
        if (fTargetSupportsDefaultObject && IvyDefaultValues.isDefaultObject(sourceObject)) {
            if (fTargetDefaultObject != null) {
                return fTargetDefaultObject;
            }
        }
        return mapInternal(sourceObject);
    }

    protected abstract T mapInternal(S sourceObject);

    @Override
    public MetaType<S> getSourceType() {
        return fSourceType;
    }

    @Override
    public MetaType<T> getTargetType() {
        return fTargetType;
    }

    @Override
    public String toString() {
        return "AdapterRule: " + fSourceType.getName() + " --> " + fTargetType.getName();
    }

}
