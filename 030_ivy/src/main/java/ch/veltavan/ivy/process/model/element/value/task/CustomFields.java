/*
 * Groups three custom field sets, for varchar, decimal and timestamp values, into one immutable
 * value. Each setter returns a new CustomFields and reuses the two sets it does not replace.
 * equals and hashCode compare the same three fields, so equal instances hash alike. The
 * no-argument constructor starts with three sets of filler expressions.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CustomFields
{
  private final CustomFieldSet varchars;
  private final CustomFieldSet decimals;
  private final CustomFieldSet timestamps;

  public CustomFields()
  {
    this(new CustomFieldSet(), new CustomFieldSet(), new CustomFieldSet());
  }
  
  /**
   * The null checks are repeated on every setter call, because each setter builds its result
   * through this constructor.
   */
  public CustomFields(CustomFieldSet varchars, CustomFieldSet decimals, CustomFieldSet timestamps)
  {
    API.checkNotNull(varchars, "varchars");
    API.checkNotNull(decimals, "decimals");
    API.checkNotNull(timestamps, "timestamps");
    this.varchars = varchars;
    this.decimals = decimals;
    this.timestamps = timestamps;
  }

  public CustomFieldSet getVarchars()
  {
    return varchars;
  }
  
  public CustomFields setVarchars(CustomFieldSet newVarchars)
  {
    return new CustomFields(newVarchars, decimals, timestamps);
  }

  public CustomFieldSet getDecimals()
  {
    return decimals;
  }
  
  public CustomFields setDecimals(CustomFieldSet newDecimals)
  {
    return new CustomFields(varchars, newDecimals, timestamps);
  }
  
  public CustomFieldSet getTimestamps()
  {
    return timestamps;
  }
  
  public CustomFields setTimestamps(CustomFieldSet newTimestamps)
  {
    return new CustomFields(varchars, decimals, newTimestamps);
  }
  
  @Override
  public boolean equals(Object obj)
  {
  	if (this == obj)
  		return true;
  	if (obj == null)
  		return false;
  	// Comparing exact classes means a subclass instance is never equal to a plain CustomFields,
  	// even when its three sets match.
  	if (obj.getClass() != getClass())
  		return false;
  	
  	CustomFields other = (CustomFields) obj;
    return new EqualsBuilder()
            .append(varchars, other.varchars)
            .append(decimals, other.decimals)
            .append(timestamps, other.timestamps)
            .isEquals();
  }
  
  @Override
  public int hashCode()
  {
  	// The two seeds are the odd numbers that HashCodeBuilder requires. Any change here must still
  	// match the fields used in equals.
  	return new HashCodeBuilder(51, 31)
  			.append(varchars)
  			.append(decimals)
  			.append(timestamps)
  			.toHashCode();
  }
  
  @Override
  public String toString()
  {
    // Output has the form /varchars=.../decimals=.../timestamps=..., and each part comes from the
    // set's own toString.
    return new StringBuilder("/varchars=").append(varchars.toString())
        .append("/decimals=").append(decimals.toString())
        .append("/timestamps=").append(timestamps.toString())
        .toString();
  }
}
