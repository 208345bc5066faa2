/*
 * Immutable record holding a configuration property's default value, description, value format and
 * allowed enumeration values, exposed through the Meta interface.
 */
package ch.veltavan.ivy.application.config.internal;

import ch.veltavan.ivy.application.config.Meta;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.List;

public record MetaImpl(
        String defaultValue,
        String description,
        ConfigValueFormat format,
        List<String> enumerationValues) implements Meta  {

}
