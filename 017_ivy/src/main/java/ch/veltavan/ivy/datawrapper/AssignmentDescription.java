/*
 * Holds one assignment as a target path plus the expression assigned to it, with value equality
 * over both strings.
 */
package ch.veltavan.ivy.datawrapper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AssignmentDescription
{
  private String path;
  private String expr;
  
  public AssignmentDescription(String _path, String _expr) {
    super();
    // These null checks run only when the JVM has assertions enabled.
    assert _path != null : "Path should not be null"; //$NON-NLS-1$
    assert _expr != null: "Value should not be null"; //$NON-NLS-1$
    
    this.path = _path;
    this.expr = _expr;
  }
  
  public String getPath() {
    return path;
  }
  public String getExpression() {
    return expr;
  }
  
  /**
   * Returns the text before the first dot, or the whole path when there is none;
   * "in.customer.name" gives "in", and "in" gives "in".
   */
  public String getFirstPathComponent() {
    int index = this.path.indexOf('.');
    return (index==-1) ? this.path : this.path.substring(0, index);
  }
  
  @Override
  public String toString() {
    return new StringBuilder().append(this.path).append(" = ").append(expr).toString(); //$NON-NLS-1$
  }

  /**
   * Uses the same two fields as equals, so equal descriptions hash alike.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(path).append(expr).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Because instanceof is used, subclass instances with the same path and expression compare
    // equal, and null gives false.
    if (obj instanceof AssignmentDescription) {
      return new EqualsBuilder()
      .append(this.path, ((AssignmentDescription)obj).path)
      .append(this.expr, ((AssignmentDescription)obj).expr)
      .isEquals();
    }
    else {
      return false;
    }
  }
  
  
}
