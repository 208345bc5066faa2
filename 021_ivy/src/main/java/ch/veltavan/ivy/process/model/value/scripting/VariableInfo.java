package ch.veltavan.ivy.process.model.value.scripting;

import java.util.Objects;

/**
 * Immutable additional information of a variable (its description).
 */
public class VariableInfo
{
  /**
   * Info without a description. Variables without info hold this instance.
   */
  public static final VariableInfo DEFAULT = new VariableInfo("");

  private final String description;

  public VariableInfo(String description)
  {
    this.description = description == null ? "" : description;
  }

  /**
   * @return the description, never null
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * @param newDescription the new description
   * @return a new info with the given description
   */
  public VariableInfo setDescription(String newDescription)
  {
    return new VariableInfo(newDescription);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    return description.equals(((VariableInfo) obj).description);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(description);
  }

  @Override
  public String toString()
  {
    return "VariableInfo [description=" + description + "]";
  }
}
