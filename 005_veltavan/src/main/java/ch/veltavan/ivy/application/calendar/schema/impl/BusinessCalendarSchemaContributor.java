/*
 * Registers the business calendar schema: yaml() names business-calendars.json as a sub-entry of
 * YamlFile.APP, and schema() gives BusinessCalendarsSchema as the class describing its content.
 */
package ch.veltavan.ivy.application.calendar.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class BusinessCalendarSchemaContributor implements SchemaContributor {

    public static final String JSON = "business-calendars.json";

    @Override
    public YamlFile yaml() {
        return YamlFile.APP.addSub(JSON);
    }

    @Override
    public Class<?> schema() {
        return BusinessCalendarsSchema.class;
    }
}
