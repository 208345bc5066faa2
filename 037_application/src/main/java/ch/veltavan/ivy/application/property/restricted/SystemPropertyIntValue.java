/*
 * Typed wrapper for an int system property whose Builder starts from the default "0" and the
 * NUMBER format. toValue turns the builder state into metadata and constructs the value, which
 * registers the property. get reads the stored value as an int, and bindTo delivers it to an
 * IntConsumer at once and after every change to this property.
 */
package ch.veltavan.ivy.application.property.restricted;

import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;

import java.util.function.IntConsumer;

public class SystemPropertyIntValue extends SystemPropertyValue {

    private SystemPropertyIntValue(String name, SystemPropertyMetaData metaData) {
        super(name, metaData);
    }

    public int get() {
        return getProperty().getIntValue();
    }

    public void bindTo(IntConsumer binding) {
        bindTo(() -> binding.accept(get()));
    }

    public static Builder build(String propertyName) {
        return new Builder(propertyName);
    }

    public static class Builder extends BaseBuilder<Builder> {

        public Builder(String propertyName) {
            super(propertyName, Integer.toString(0), UserInterfaceFormat.NUMBER);
        }

        /**
         * Metadata keeps defaults as text, so the number is stored as its decimal string; for
         * example 42 becomes "42".
         */
        public Builder withDefaultValue(int defaultValue) {
            return withDefaultValue(Integer.toString(defaultValue));
        }

        public SystemPropertyIntValue toValue() {
            return new SystemPropertyIntValue(getPropertyName(), getPropertyMetaData());
        }
    }
}
