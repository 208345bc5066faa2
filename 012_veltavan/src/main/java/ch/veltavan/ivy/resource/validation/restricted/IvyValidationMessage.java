/*
 * Holds a validation message text plus an insertion-ordered map of marker-style attributes
 * (severity, location, character range and free keys). It can turn itself into a ValidationResult.
 * Message arguments are formatted into the text once, at construction. The typed getters read the
 * shared map and return defaults when a key is missing or holds another type. Equality and hashing
 * cover both the text and the whole map.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import ch.veltavan.validation.ValidationResult;
import ch.veltavan.validation.ValidationResultBuilder;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.core.resources.IMarker;

public class IvyValidationMessage
{
  private final String message;
  private final Map<String, Object> attributes = new LinkedHashMap<>();

  public IvyValidationMessage(int severity, String message, Object... messageArguments)
  {
    // Severity sits in the map with the other attributes, so it takes part in equals, hashCode and
    // getAttributes, and setAttribute("severity", ...) can replace it.
    attributes.put("severity", severity);
    // Without arguments the text is kept verbatim, so MessageFormat's quote and brace rules are
    // applied only when arguments are given, e.g. "Value {0} invalid" with 5 becomes "Value 5
    // invalid".
    if (messageArguments.length > 0)
    {
      this.message = MessageFormat.format(message, messageArguments);
    }
    else
    {
      this.message = message;
    }
  }

  public void setAttribute(final String attributeName, final Object value)
  {
    attributes.put(attributeName, value);
  }

  public Object getAttribute(final String attributeName)
  {
    return attributes.get(attributeName);
  }
  
  protected String getAttribute(final String attributeName, String defaultValue)
  {
    Object value = getAttribute(attributeName);
    if (value instanceof String)
    {
      return (String)value;
    }
    else
    {
      return defaultValue;
    }
  }

  public void setLocation(String location)
  {
    setAttribute("location", location);
  }

  public String getLocation()
  {
    return getAttribute("location", null);
  }

  public int getCharStart()
  {
    return getIntAttribute("charStart");
  }

  public int getCharEnd()
  {
    return getIntAttribute("charEnd");
  }

  /**
   * A missing key or a non-Integer value such as a Long reads as 0, so an unset range reads as 0
   * to 0.
   */
  private int getIntAttribute(final String attributeName)
  {
    Object value = getAttribute(attributeName);
    if (value == null)
    {
      return 0;
    }
    if (!(value instanceof Integer))
    {
      return 0;
    }
    return ((Integer)value).intValue();
  }

  public void setCharStart(int charStart)
  {
    setAttribute("charStart", charStart);
  }

  public void setCharEnd(int charEnd)
  {
    setAttribute("charEnd", charEnd);
  }

  public int getSeverity()
  {
    Object severity = getAttribute("severity");
    if (severity instanceof Integer)
    {
      return ((Integer)severity).intValue();
    }
    else
    {
      // This is reached only when "severity" was overwritten with a non-Integer value, since the
      // constructor always stores an int.
      return IMarker.SEVERITY_ERROR;
    }
  }

  public String getMessage()
  {
    return message;
  }

  public Map<String, Object> getAttributes()
  {
    // The view rejects changes but still shows later setAttribute calls.
    return Collections.unmodifiableMap(attributes);
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (this == obj) {
      return true;
    }
    // The exact class check keeps subclass instances from ever equalling a base instance.
    if (this.getClass() != obj.getClass())
    {
      return false;
    }
    IvyValidationMessage other = (IvyValidationMessage) obj;
    return new EqualsBuilder().append(this.message, other.message)
            .append(this.attributes, other.attributes).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.message).append(this.attributes).toHashCode();
  }

  @Override
  public String toString()
  {
    return getMessage();
  }

  public static class Attributes
  {
    public static final String MAPPING_LEFT_SIDE = "mapping.left.side";
  }
  
  public ValidationResult toValidationResult() {
	  ValidationResultBuilder builder = ValidationResult.build();
	  // Only SEVERITY_WARNING becomes a warning; info, error and any other value all become
	  // errors, carrying the char range getters' values (0 when unset).
	  switch(getSeverity()) {
	  case IMarker.SEVERITY_WARNING:
		  builder.warning(this.message, this.getCharStart(), this.getCharEnd());
		  break;
	  default:
		  builder.error(this.message, this.getCharStart(), this.getCharEnd());
		  break;
	  }
	  return builder.toResult();
  }
}
