/*
 * Typed wrapper for a boolean system property. Its Builder starts from the default "false" and the
 * TRUE_FALSE format, and toValue builds the instance, which registers the property through
 * SystemPropertyValue. get reads the current value from the underlying property, and bindTo passes
 * that value to a callback at once and again after each change to the property.
 */
package ch.veltavan.ivy.application.property.restricted;

import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;

public class SystemPropertyBooleanValue extends SystemPropertyValue {

    private SystemPropertyBooleanValue(String name, SystemPropertyMetaData metaData) {
        super(name, metaData);
    }

    public boolean get() {
        return getProperty().getBooleanValue();
    }

    public void bindTo(BooleanConsumer binding) {
        bindTo(() -> binding.accept(get()));
    }

    public static Builder build(String propertyName) {
        return new Builder(propertyName);
    }

    public static class Builder extends BaseBuilder<Builder> {

        public Builder(String propertyName) {
            super(propertyName, Boolean.toString(false), UserInterfaceFormat.TRUE_FALSE);
        }

        public Builder withDefaultValue(boolean defaultValue) {
            return withDefaultValue(Boolean.toString(defaultValue));
        }

        public SystemPropertyBooleanValue toValue() {
            return new SystemPropertyBooleanValue(getPropertyName(), getPropertyMetaData());
        }
    }

    /**
     * Primitive boolean counterpart to Consumer, because java.util.function has no boolean
     * consumer; it lets bindTo hand over the value without boxing.
     */
    @FunctionalInterface
    public interface BooleanConsumer {
        void accept(boolean value);
    }
}
