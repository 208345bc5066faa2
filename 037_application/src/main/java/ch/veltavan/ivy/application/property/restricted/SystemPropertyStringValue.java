/*
 * Typed wrapper for a string system property that defaults to the empty string and the STRING
 * format. Unlike the numeric and boolean builders, its Builder overrides withDefaultValue(String)
 * and withEnumerationValues to make them public. Only this builder therefore lets callers outside
 * this package and outside its subclasses set enumeration values.
 */
package ch.veltavan.ivy.application.property.restricted;

import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;

import java.util.function.Consumer;

public class SystemPropertyStringValue extends SystemPropertyValue {

    public static class Builder extends BaseBuilder<Builder> {

        public Builder(String propertyName) {
            super(propertyName, "", UserInterfaceFormat.STRING);
        }

        @Override
        public Builder withDefaultValue(String defaultValue) {
            return super.withDefaultValue(defaultValue);
        }

        /**
         * Values given here pass the check in getPropertyMetaData only if the format has been
         * switched to ENUMERATION with withUserInterfaceFormat; otherwise toValue throws
         * IllegalArgumentException.
         */
        @Override
        public Builder withEnumerationValues(String... enumerationValues) {
            return super.withEnumerationValues(enumerationValues);
        }

        public SystemPropertyStringValue toValue() {
            return new SystemPropertyStringValue(getPropertyName(), getPropertyMetaData());
        }
    }

    private SystemPropertyStringValue(String name, SystemPropertyMetaData metaData) {
        super(name, metaData);
    }

    public String get() {
        return getProperty().getValue();
    }

    public void bindTo(Consumer<String> binding) {
        bindTo(() -> binding.accept(get()));
    }

    public static Builder build(String propertyName) {
        return new Builder(propertyName);
    }
}
