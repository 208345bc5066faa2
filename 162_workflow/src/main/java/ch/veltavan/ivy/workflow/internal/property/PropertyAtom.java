/*
 * Wraps a workflow property as a SQL atom so it can stand as a term in filter expressions,
 * printing as the property itself.
 */
package ch.veltavan.ivy.workflow.internal.property;

import ch.veltavan.db.sql.Atom;
import ch.veltavan.ivy.workflow.IProperty;

@Deprecated(since = "12.0.0", forRemoval = true)
class PropertyAtom extends Atom
{
  private final IProperty property;

  PropertyAtom(IProperty property)
  {
    this.property = property;
  }
  
  IProperty getProperty()
  {
    return this.property;
  }

  @Override
  public String toString()
  {
    return this.property.toString();
  }
}
