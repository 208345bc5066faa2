package ch.veltavan.ivy.webservice.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>Mapping configuration between an Axis parameter and an ivy script parameter.<p>
 *
 */
public class ParameterAssignment
{
  /**
   * The parameter name
   */
  public String parameterName;
  /**
   * The parameter's type
   */
  public String parameterType;
  /**
   * The ivy script expression (e.g. a variable name or a constant) to be evaluated
   * and then to be assigned to the Axis-parameter
   */
  public String ivyScriptExpression;
  
  /**
   * This separator splits name, type and expression in the serialized form.
   */
  private static final String SEPARATOR = "__@@__";

  /**
   * Constructor
   * 
   * @param _name
   * @param _type
   * @param _ivyScriptExpression
   */
  public ParameterAssignment(String _name, String _type, String _ivyScriptExpression)
  {
    // All three parts are trimmed, so surrounding blanks never survive a round trip through
    // toString.
    this.parameterName = _name.trim();
    this.parameterType = _type.trim();
    this.ivyScriptExpression = _ivyScriptExpression.trim();
    
    assert this.parameterName != null : "The param may not be null.";
    assert this.parameterType != null : "The param may not be null.";
    assert this.ivyScriptExpression != null : "The param may not be null.";
  }

  /**
   * Creates a mapping object based on a string describing it fullly
   * 
   * @param paramAssignmentStr
   * @return mapping object
   */
  public static ParameterAssignment buildFromString(String paramAssignmentStr)
  {
    if(paramAssignmentStr == null || paramAssignmentStr.length() == 0)
    {
      return new ParameterAssignment("","","");
    }
    
    // String must have form pName || pName & pType || pName & pType & EXP
    
    // Check if only the name is defined
    if(paramAssignmentStr.indexOf(ParameterAssignment.SEPARATOR) < 0)
    {
      return new ParameterAssignment(paramAssignmentStr, "" ,"");
    }
    
    // Check if only name and type are defined
    if(paramAssignmentStr.indexOf(ParameterAssignment.SEPARATOR) >= 0 &&
       paramAssignmentStr.indexOf(ParameterAssignment.SEPARATOR) == paramAssignmentStr.lastIndexOf(ParameterAssignment.SEPARATOR) )
    {
      String n = paramAssignmentStr.substring(0,paramAssignmentStr.indexOf(ParameterAssignment.SEPARATOR));
      String t = paramAssignmentStr.substring(paramAssignmentStr.indexOf(ParameterAssignment.SEPARATOR) + ParameterAssignment.SEPARATOR.length());
      return new ParameterAssignment(n, t, "");
    }
    
    // No further options, type and expression are defined
    String n = paramAssignmentStr.substring(0,paramAssignmentStr.indexOf(ParameterAssignment.SEPARATOR));
    // With more than two separators, everything between the first and the last one becomes the
    // type. For example, "a__@@__int__@@__x+1" gives name "a", type "int" and expression "x+1".
    String t = paramAssignmentStr.substring(paramAssignmentStr.indexOf(ParameterAssignment.SEPARATOR) + ParameterAssignment.SEPARATOR.length() , paramAssignmentStr.lastIndexOf(ParameterAssignment.SEPARATOR));
    String v = paramAssignmentStr.substring(paramAssignmentStr.lastIndexOf(ParameterAssignment.SEPARATOR) + ParameterAssignment.SEPARATOR.length(), paramAssignmentStr.length());

    return new ParameterAssignment(n, t, v);
  }
  
  /**
   * @return serialized Parameter assignment (must be a parsable by {@link #buildFromString(String)} )
   */
  @Override
  public String toString()
  {
    // This always writes all three parts, so parsing it back always takes the three-part branch,
    // with empty parts staying empty.
    StringBuilder result = new StringBuilder(String.valueOf(this.parameterName));
    result.append(SEPARATOR).append(this.parameterType);
    result.append(SEPARATOR).append(this.ivyScriptExpression);
    return result.toString();
  }
  
  /**
   * Compare mapping-objects componentwise
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ParameterAssignment))
    {
      return false;
    }
    
    ParameterAssignment otherAssignment = (ParameterAssignment) obj;
    // equals and hashCode use the same three fields, so equal assignments hash alike in hash-based
    // collections.
    return new EqualsBuilder()
        .append(this.parameterName, otherAssignment.parameterName)
        .append(this.parameterType, otherAssignment.parameterType)
        .append(this.ivyScriptExpression,otherAssignment.ivyScriptExpression)
        .isEquals()
        ;
  }
  
  /**
   * Hash code built from all components
   */
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(17, 31)
    .append(this.parameterName)
    .append(this.parameterType)
    .append(this.ivyScriptExpression)
    .toHashCode()
    ;
  }
}
