package ch.veltavan.ivy.process.model.element.activity.value.ws;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Web service parameter mapping for calls and return value processing
 */
public class TypedMapping {
  private final String parameterName;
  private final String parameterType;
  private final String ivyScriptExpression;

  /**
   * Typed mapping entry constructor
   * @param parameterName parameter name
   * @param parameterType parameter type name
   * @param ivyScriptExpression ivy script expression for parmeter calculation
   */
  public TypedMapping(String parameterName, String parameterType, String ivyScriptExpression) {
    super();
    // Only null is checked, so an empty name, type or expression is still accepted.
    API.checkParameterNotNull(parameterName, "parameterName");
    API.checkParameterNotNull(parameterType, "parameterType");
    API.checkParameterNotNull(ivyScriptExpression, "ivyScriptExpression");
    this.parameterName = parameterName;
    this.parameterType = parameterType;
    this.ivyScriptExpression = ivyScriptExpression;
  }

  /**
   * Returns the parameterName.
   * @return Returns the parameterName.
   */
  public String getParameterName() {
    return this.parameterName;
  }

  /**
   * Returns the parameterType.
   * @return Returns the parameterType.
   */
  public String getParameterType() {
    return this.parameterType;
  }

  /**
   * Returns the ivyScriptExpression.
   * @return Returns the ivyScriptExpression.
   */
  public String getIvyScriptExpression() {
    return this.ivyScriptExpression;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The class is not final, so exact-class comparison keeps equals symmetric: a subclass
    // instance never equals a plain TypedMapping.
    if (obj.getClass() != getClass()) {
      return false;
    }
    TypedMapping other = (TypedMapping) obj;
    return new EqualsBuilder().
            append(this.parameterName, other.parameterName).
            append(this.parameterType, other.parameterType).
            append(this.ivyScriptExpression, other.ivyScriptExpression).
            isEquals();
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals; keep the two in sync when fields change.
    return new HashCodeBuilder().
            append(this.parameterName).
            append(this.parameterType).
            append(this.ivyScriptExpression).
            toHashCode();
  }

  @Override
  public String toString() {
    // Produces for example "TypedMapping /name=id /type=String /expression=in.id".
    StringBuilder sb = new StringBuilder();
    sb.append(TypedMapping.class.getSimpleName());
    sb.append(" /name=").append(this.parameterName);
    sb.append(" /type=").append(this.parameterType);
    sb.append(" /expression=").append(this.ivyScriptExpression);
    return sb.toString();
  }
}
