/*
 * Typed wrapper for a long system property whose Builder starts from the default "0" and the
 * NUMBER format. toValue validates the builder state, builds the metadata and constructs the
 * value, which registers the property. get reads the stored value as a long, and bindTo feeds it
 * to a LongConsumer at once and after each change.
 */
package ch.veltavan.ivy.application.property.restricted;

import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;

import java.util.function.LongConsumer;

public class SystemPropertyLongValue extends SystemPropertyValue {

    private SystemPropertyLongValue(String propertyName, SystemPropertyMetaData metaData) {
        super(propertyName, metaData);
    }

    public long get() {
        return getProperty().getLongValue();
    }

    public void bindTo(LongConsumer binding) {
        bindTo(() -> binding.accept(get()));
    }

    public static Builder build(String propertyName) {
        return new Builder(propertyName);
    }

    public static class Builder extends BaseBuilder<Builder> {

        public Builder(String propertyName) {
            super(propertyName, Long.toString(0), UserInterfaceFormat.NUMBER);
        }

        /**
         * The default is kept as its decimal string, for example -1L becomes "-1", and is
         * converted back only when it is read.
         */
        public Builder withDefaultValue(long defaultValue) {
            return withDefaultValue(Long.toString(defaultValue));
        }

        public SystemPropertyLongValue toValue() {
            return new SystemPropertyLongValue(getPropertyName(), getPropertyMetaData());
        }
    }
}
