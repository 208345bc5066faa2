/*
 * Contributes BusinessCalendarsSchema as the schema for a business-calendars.json sub-schema
 * attached to the application YAML file.
 */
package ch.veltavan.ivy.application.calendar.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class BusinessCalendarSchemaContributor implements SchemaContributor
{
  public static final String JSON = "business-calendars.json";

  @Override
  public YamlFile yaml()
  {
    return YamlFile.APP.addSub(JSON);
  }

  @Override
  public Class<?> schema()
  {
    return BusinessCalendarsSchema.class;
  }
}
