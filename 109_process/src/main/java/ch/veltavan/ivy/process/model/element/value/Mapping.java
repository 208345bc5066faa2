package ch.veltavan.ivy.process.model.element.value;

import java.util.Objects;

/**
 * Immutable assignment of a mapping table: the left side names the target (e.g. "out.name"), the
 * right side is the IvyScript expression whose value is assigned (e.g. "in.firstName").
 */
public class Mapping
{
  public static final Mapping EMPTY = new Mapping("", "");

  private final String leftSide;
  private final String rightSide;

  public Mapping(String leftSide, String rightSide)
  {
    this.leftSide = leftSide;
    this.rightSide = rightSide;
  }

  /**
   * @return the target of the assignment
   */
  public String getLeftSide()
  {
    return leftSide;
  }

  /**
   * @return the expression that is assigned
   */
  public String getRightSide()
  {
    return rightSide;
  }

  /**
   * @return whether the right side holds an expression (is not blank)
   */
  public boolean hasAssignment()
  {
    return rightSide != null && !rightSide.isBlank();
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
    Mapping other = (Mapping) obj;
    return Objects.equals(leftSide, other.leftSide) && Objects.equals(rightSide, other.rightSide);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(leftSide, rightSide);
  }

  /**
   * @return the assignment as IvyScript, e.g. "out.name = in.firstName"
   */
  @Override
  public String toString()
  {
    return leftSide + " = " + rightSide;
  }
}
