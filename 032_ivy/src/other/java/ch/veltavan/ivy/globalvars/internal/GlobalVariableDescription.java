/*
 * Copies the name and description of one global variable out of its configuration when
 * constructed, so the getters return those copies without reading the configuration again.
 * Equality and hash use the name only, and ordering compares names through the getters.
 */
package ch.veltavan.ivy.globalvars.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.restricted.IGlobalVariableDescription;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;

public class GlobalVariableDescription implements IGlobalVariableDescription
{
  private String fName;
  private String fDescription;

  public GlobalVariableDescription(IConfiguration config) throws PersistencyException
  {
    fName = config.getName();
    Anything configAny = config.getAsAnything(null);
    // The description is read once here, with "" passed to asString as its default.
    fDescription = configAny.get("description").asString("");
    assert (fName != null) : "Every config must have a name";
  }

  @Override
  public String getDescription() throws PersistencyException
  {
    return fDescription;
  }

  @Override
  public String getName() throws PersistencyException
  {
    return fName;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof GlobalVariableDescription)
    {
      GlobalVariableDescription other = (GlobalVariableDescription) obj;
      // The description plays no part: two descriptions with the same name are equal, which
      // matches hashCode.
      return fName.equals(other.fName);
    }
    return false;
  }
    
  @Override
  public int hashCode()
  {
    return fName.hashCode();
  }

  @Override
  public int compareTo(IGlobalVariableDescription other)
  {
    try
    {
      // Accepts any IGlobalVariableDescription implementation, unlike equals, which only matches
      // this class; String comparison is case-sensitive, so "Zeta" sorts before "alpha" because
      // 'Z' (90) is below 'a' (97).
      return this.getName().compareTo(other.getName());
    }
    catch (PersistencyException ex)
    {
      return 0; // Can not compare these both variables, because the name could not be retrieved from one or both variables
    }
  }
}
