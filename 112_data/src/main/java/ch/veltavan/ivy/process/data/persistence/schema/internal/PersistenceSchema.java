/*
 * Describes the persistence configuration schema as Jackson-annotated public fields: a JPA section
 * holding one optional flag that decides how auto-initialized date and time values are persisted.
 */
package ch.veltavan.ivy.process.data.persistence.schema.internal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class PersistenceSchema {

  public JpaSchema JPA;

  public static class JpaSchema {

    /**
     * The boxed Boolean lets an absent key stay null; defaultValue only documents true in the
     * schema and does not assign it.
     */
    @JsonProperty(defaultValue = "true")
    @JsonPropertyDescription("""
      Persist ivyScript auto initialized fields with NULL values. Affects types:
      - ch.veltavan.ivy.scripting.objects.Date
      - ch.veltavan.ivy.scripting.objects.DateTime
      - ch.veltavan.ivy.scripting.objects.Time
      If this option is set to false, auto initialized values are stored as before Axon Ivy 6.4.""")
    public Boolean defaultInitializedAsNull;
  }
}
