package ch.veltavan.ivy.process.model.element.activity.value.ws;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Configuration options for the request parameter mapping.
 *
 * <p>
 * The following parameter mapping options exist:
 * </p>
 *
 * <ol>
 * <li>Early or lazy initialization of nested service endpoint POJOs.</li>
 * <li>Map undefined business values to <code>null</code> (instead of empty values) in service endpoint POJOs.</li>
 * </ol>
 */
public final class RequestParameterMappingOptions {
  // This class is immutable and behaves like a value object,
  // although it does not implement Serializable.

  /**
   * Determines whether contents of nested service endpoint POJOs are initialized as early as possible
   * ({@code true}) or lazily ({@code false}).
   */
  private final boolean autoInitializeFirstLevelFields;

  /**
   * Determines whether business values, which are undefined (<code>null</code>) in business data structures,
   * are mapped as <code>null</code> values ({@code true}) or as empty values ({@code false}) to service
   * endpoint POJOs.
   */
  private final boolean mapNullValues;

  /**
   * Constructs a new set of parameter mapping options
   *
   * @param autoInitializeFirstLevelFields see {@link #isAutoInitializeFirstLevelFields()},
   * @param mapNullValues see {@link #isMapNullValues()}.
   */
  public RequestParameterMappingOptions(boolean autoInitializeFirstLevelFields, boolean mapNullValues) {
    // Both flags are primitives, so every one of the four combinations is a valid configuration
    // and nothing needs checking.
    this.autoInitializeFirstLevelFields = autoInitializeFirstLevelFields;
    this.mapNullValues = mapNullValues;
  }

  /**
   * Determines whether contents of nested service endpoint POJOs are initialized as early as possible
   * or lazily.
   *
   * @return {@code true} if initialization of nested service endpoint POJOs is performed as early as possible,
   *         {@code false} if lazy initialization is performed.
   */
  public boolean isAutoInitializeFirstLevelFields() {
    return this.autoInitializeFirstLevelFields;
  }

  /**
   * Determines whether business values, which are undefined (<code>null</code>) in business data structures, are mapped
   * as <code>null</code> (instead of empty value) to service endpoint POJOs.
   *
   * @return {@code true} if undefined values in business data structures will be mapped on the service endpoint POJOs as
   *         <code>null</code> value. If this value is {@code false} then undefined values will be mapped on the service
   *         endpoint POJOs as empty value.
   */
  public boolean isMapNullValues() {
    return this.mapNullValues;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // The class is final, so this exact-class test behaves like instanceof: only another
    // RequestParameterMappingOptions can be equal.
    if ((obj == null) || (obj.getClass() != RequestParameterMappingOptions.class)) {
      return false;
    }
    RequestParameterMappingOptions other = (RequestParameterMappingOptions) obj;
    // Both flags take part in equality; any new field must be added here and in hashCode below, or
    // equal objects could hash differently.
    return new EqualsBuilder().
            append(this.mapNullValues, other.mapNullValues).
            append(this.autoInitializeFirstLevelFields, other.autoInitializeFirstLevelFields).
            isEquals();
  }

  @Override
  public int hashCode() {
    // Appends the same two flags as equals, so only four distinct hash codes exist, one per flag
    // combination.
    return new HashCodeBuilder().
            append(this.mapNullValues).
            append(this.autoInitializeFirstLevelFields).
            toHashCode();
  }

  @Override
  public String toString() {
    // Yields for example
    // RequestParameterMappingOptions[mapNullValues=true,autoInitializeFirstLevelFields=false].
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
            append("mapNullValues", this.mapNullValues).
            append("autoInitializeFirstLevelFields", this.autoInitializeFirstLevelFields).
            build();
  }
}
