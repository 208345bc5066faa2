/*
 * Adds a script type to an assignment description; equals and hashCode are inherited, so the type
 * does not affect equality.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.scripting.types.IIvyClass;

public class AssignmentDescriptionWithType extends AssignmentDescription 
{

  private IIvyClass<?> type;

  public AssignmentDescriptionWithType(IIvyClass<?> _type, String _path,
      String _expr) {
    super(_path,_expr);
    this.type = _type;
  }

  
  public IIvyClass<?> getType() {
    return this.type;
  }
  
  
}
