package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;

import java.util.Objects;

/**
 * Meta information about a design-time lane in the model (diagram)
 * <p>
 * Note: a {@link LaneData} has equality semantics. It is safe to use it for set/map equality and
 * use them as keys.
 * </p>
 *
 * @see LaneOperator
 * @see DiagramPool
 * @see RootDiagramLane
 */
public class LaneData {

  /**
   * index in the <em>current</em> model of the lane <br>
   * Pls. note: That the index in the model might not represent actual order of elements in a bpmn
   * diagram.
   */
  public final int index;

  /** name of the lane */
  public final String name;

  /** size of the lane in pixel */
  public final int sizeInPx;

  /** blank space before the lane */
  public final int spaceBeforeInPx;

  /** color of the lane including flag for gradient */
  public final LaneColor color;

  /** the rendering orientation of the lane */
  public final DiagramLane.Orientation orientation;

  /** common fields of the artifact in the model */
  public final DiagramArtefactData data;

  public LaneData(
          int index,
          String name,
          int sizeInPx,
          int spaceBeforeInPx,
          LaneColor color,
          DiagramLane.Orientation orientation,
          DiagramArtefactData data) {
    // name, color and orientation are required. data is not checked.
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(color, "color");
    API.checkParameterNotNull(orientation, "orientation");

    this.index = index;
    this.name = name;
    this.sizeInPx = sizeInPx;
    this.spaceBeforeInPx = spaceBeforeInPx;
    this.color = color;
    this.orientation = orientation;
    this.data = data;
  }

  /**
   * @param newName new name of the lane
   * @return copy of the data with new name
   */
  public LaneData setName(String newName) {
    // All fields are final, so every setter returns a copy and never modifies this instance.
    return new LaneData(index, newName, sizeInPx, spaceBeforeInPx, color, orientation, data);
  }

  /**
   * @param newSize new size in pixels
   * @return copy of the data with new sizeInPx
   */
  public LaneData setSizeInPx(int newSize) {
    return new LaneData(index, name, newSize, spaceBeforeInPx, color, orientation, data);
  }

  /**
   * @param newSpaceBefore new space before the lane in pixels
   * @return copy of the data with new spaceBefore
   */
  public LaneData setSpaceBeforeInPx(int newSpaceBefore) {
    return new LaneData(index, name, sizeInPx, newSpaceBefore, color, orientation, data);
  }

  /**
   * @param newColor new color of the lane
   * @return copy of the data with new color
   */
  public LaneData setColor(LaneColor newColor) {
    return new LaneData(index, name, sizeInPx, spaceBeforeInPx, newColor, orientation, data);
  }

  @Override
  public int hashCode() {
    // data is left out of hash and equality. Two lanes with the same index, name, sizes, color and
    // orientation are equal even with different artefact data.
    return Objects.hash(index, name, sizeInPx, spaceBeforeInPx, color, orientation);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    LaneData other = (LaneData) obj;
    // Enum values are unique, so orientation can be compared by identity.
    if (index != other.index || !Objects.equals(name, other.name)
            || sizeInPx != other.sizeInPx
            || spaceBeforeInPx != other.spaceBeforeInPx
            || !Objects.equals(color, other.color)
            || orientation != other.orientation) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // data is not part of the text. Example: "[index=1, name=A, sizeInPx=192, spaceBeforeInPx=0,
    // color=color:..., orientation=HORIZONTAL]".
    builder.append("[index=").append(index)
            .append(", name=").append(name)
            .append(", sizeInPx=").append(sizeInPx)
            .append(", spaceBeforeInPx=").append(spaceBeforeInPx)
            .append(", color=").append(color)
            .append(", orientation=").append(orientation)
            .append("]");
    return builder.toString();
  }
}
