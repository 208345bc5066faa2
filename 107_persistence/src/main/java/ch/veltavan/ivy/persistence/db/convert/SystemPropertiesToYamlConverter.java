/*
 * Supplies two extra system-property converters alongside the CSV file name given to the parent:
 * the bundled search cluster name, whose fallback value is built from the database id, and the
 * daily task summary trigger time.
 */
package ch.veltavan.ivy.persistence.db.convert;

import java.util.List;
import java.util.Map;

import ch.veltavan.ivy.persistence.db.convert.AbstractPropertiesToYamlConverterJob.DbProperty;

public class SystemPropertiesToYamlConverter extends AbstractPropertiesToYamlConverter {

  public SystemPropertiesToYamlConverter(List<DbProperty> dbProperties) {
    super(dbProperties, "SystemPropertiesToYaml.csv");
  }

  @Override
  Map<String, IPropertyConverter> getAdditionalConverters() {
    // Map.of yields an immutable map, and the cluster-name value is computed here even when no
    // such row exists.
    var converters = Map.of(
        "Elasticsearch.BundledServer.ClusterName",
        IPropertyConverter.of("Elasticsearch.BundledServer.ClusterName", getDefaultValue()),
        "EMail.DailyTaskSummary.TriggerTime", new LocalTimeConverter("EMail.DailyTaskSummary.TriggerTime", "0")
        );
    return converters;
  }

  /**
   * Example: a Database.Id row of -42 gives "ivy-elasticsearch-42", and no row gives
   * "ivy-elasticsearch-0".
   */
  private String getDefaultValue() {
    return new StringBuilder("ivy-elasticsearch-").append(getDatabaseId()).toString();
  }

  private long getDatabaseId() {
    // Math.abs leaves Long.MIN_VALUE negative.
    return Math.abs(getIdForKey("Database.Id"));
  }

  /**
   * The first matching row wins, a missing key yields 0, and a non-numeric value makes
   * Long.valueOf throw.
   */
  private long getIdForKey(String key) {
    return dbProperties.stream()
            .filter(p -> p.name.equals(key))
            .findFirst()
            .map(property -> Long.valueOf(property.value))
            .orElse(0L);
  }

}
