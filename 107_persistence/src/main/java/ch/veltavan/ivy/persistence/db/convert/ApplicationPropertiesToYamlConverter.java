/*
 * Converts application properties with the definitions of ApplicationPropertiesToYaml.csv plus one
 * extra email converter.
 */
package ch.veltavan.ivy.persistence.db.convert;

import java.util.List;
import java.util.Map;

/**
 * Converts application properties using the definitions of 'ApplicationPropertiesToYaml.csv'.
 *
 */
public class ApplicationPropertiesToYamlConverter extends AbstractPropertiesToYamlConverter
{

  public ApplicationPropertiesToYamlConverter(List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties)
  {
    super(dbProperties, "ApplicationPropertiesToYaml.csv");
  }

  @Override
  Map<String, IPropertyConverter> getAdditionalConverters()
  {
    // Handles the email notification property, replacing any CSV converter registered for that
    // same database name.
    return Map.of("defaultEMailNotificationSetttings", new EmailPropertyConverter());
  }

}
