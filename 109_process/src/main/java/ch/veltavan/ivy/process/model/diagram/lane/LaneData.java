/*
 * Immutable value holding one lane's index, name, pixel size and leading space, plus its artefact
 * data; the set methods return modified copies, which DiagramLane stores back after each operator
 * call.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;

import java.util.Objects;

public class LaneData
{
  /** zero based index of the swimlane */
  public final int index;
  /** the name of the swimlane */
  public final String name;
  /** the size of the swimlane in pixels */
  public final int sizeInPx;
  /** space between the previous lane and this swimlane */
  public final int spaceBeforeInPx;
  /** the diagram artefact data of this lane */
  public final DiagramArtefactData data;

  /**
   * name and data must not be null; index, size and space are not range-checked.
   */
  public LaneData(int index, String name, int sizeInPx, int spaceBeforeInPx, DiagramArtefactData data)
  {
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(data, "data");
    this.index = index;
    this.name = name;
    this.sizeInPx = sizeInPx;
    this.spaceBeforeInPx = spaceBeforeInPx;
    this.data = data;
  }

  public LaneData setName(String newName)
  {
    return new LaneData(index, newName, sizeInPx, spaceBeforeInPx, data);
  }

  public LaneData setSizeInPx(int newSize)
  {
    return new LaneData(index, name, newSize, spaceBeforeInPx, data);
  }

  public LaneData setSpaceBeforeInPx(int newSpaceBefore)
  {
    return new LaneData(index, name, sizeInPx, newSpaceBefore, data);
  }

  /**
   * data is left out of hashCode and equals, so two values with the same index, name, size and
   * space are equal even if their artefact data differs; DiagramLane equality inherits this rule.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(index, name, sizeInPx, spaceBeforeInPx);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    LaneData other = (LaneData) obj;
    if (index != other.index)
    {
      return false;
    }
    if (!Objects.equals(name, other.name))
    {
      return false;
    }
    if (sizeInPx != other.sizeInPx)
    {
      return false;
    }
    if (spaceBeforeInPx != other.spaceBeforeInPx)
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // Produces, for example, [index=0, name=Sales, sizeInPx=192, spaceBeforeInPx=0], which
    // DiagramLane.toString appends to its class name.
    StringBuilder builder = new StringBuilder();
    builder.append("[index=");
    builder.append(index);
    builder.append(", name=");
    builder.append(name);
    builder.append(", sizeInPx=");
    builder.append(sizeInPx);
    builder.append(", spaceBeforeInPx=");
    builder.append(spaceBeforeInPx);
    builder.append("]");
    return builder.toString();
  }
}
