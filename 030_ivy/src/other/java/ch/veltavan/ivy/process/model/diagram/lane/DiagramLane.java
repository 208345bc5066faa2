package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.lane.Lane;

import java.util.Objects;

/**
 * Front facing design model of an ivy lane.
 * <p>
 * Note: a {@link DiagramLane} has equality semantics. It is safe to use it for set/map equality and
 * use them as keys.
 * </p>
 */
public abstract class DiagramLane extends DiagramArtefact {

  /** rendering orientation of a lane */
  public enum Orientation {
    VERTICAL, HORIZONTAL
  }

  /** meta information of a lane */
  protected LaneData laneData;

  /**
   * Internally wraps a lane
   *
   * @param laneData basic information
   */
  public DiagramLane(LaneData laneData) {
    super(laneData.data);
    API.checkParameterNotNull(laneData, "laneData");
    this.laneData = laneData;
  }

  /**
   * @return index in the <em>current</em> model of the lane <br>
   *         Pls. note: That the index in the model might not represent actual order of elements in
   *         a bpmn diagram.
   */
  public int getIndex() {
    return laneData.index;
  }

  /**
   * @return name of the lane
   */
  public String getName() {
    return laneData.name;
  }

  /**
   * Modifies the name of the lane
   *
   * @param newName new name
   */
  public void rename(String newName) {
    // Each mutator follows the same order: the operator writes the model, then the immutable
    // laneData is replaced by a copy. If the operator throws, the cached values stay as they were.
    getOperator().rename(newName);
    laneData = laneData.setName(newName);
  }

  /**
   * @return size of the lane in pixel
   */
  public int getSizeInPx() {
    return laneData.sizeInPx;
  }

  /**
   * Modifies the "size" of the lane
   *
   * @param newSizeInPx new size of the lane in pixels.
   */
  public void resize(int newSizeInPx) {
    getOperator().resize(newSizeInPx);
    laneData = laneData.setSizeInPx(newSizeInPx);
  }

  /**
   * @return blank space before the lane
   */
  public int getSpaceBefore() {
    return laneData.spaceBeforeInPx;
  }

  /**
   * Modifies the space before the lane
   *
   * @param newSpaceBeforeInPx new space before the lane in pixels.
   */
  public void resizeSpaceBefore(int newSpaceBeforeInPx) {
    getOperator().resizeSpaceBefore(newSpaceBeforeInPx);
    laneData = laneData.setSpaceBeforeInPx(newSpaceBeforeInPx);
  }

  /**
   * @return absolute start of the lane within the diagram
   */
  public int getAbsoluteStart() {
    // The start position is not cached in laneData, so it is always asked from the operator.
    return getOperator().getAbsoluteStart();
  }

  /**
   * Moves the lane start to the given argument
   *
   * @param newAbsolutePositionInPx new start position of the lane within the diagram
   */
  public void move(int newAbsolutePositionInPx) {
    // Moving does not touch laneData, so the cached values stay the same after a move.
    getOperator().move(newAbsolutePositionInPx);
  }

  /**
   * @return actual ui representation of a color
   */
  public LaneColor getColor() {
    return laneData.color;
  }

  /**
   * Changes the color
   *
   * @param newColor new color of the lane
   */
  public void changeColor(LaneColor newColor) {
    API.checkParameterNotNull(newColor, "newColor");
    getOperator().changeColor(newColor);
    laneData = laneData.setColor(newColor);
  }

  /**
   * @return orientation of the lane
   */
  public Orientation getOrientation() {
    return laneData.orientation;
  }

  /**
   * deletes the lane.
   */
  public void delete() {
    // laneData is left as it is, so getters still return the last values after deletion.
    getOperator().delete();
  }

  private LaneOperator getOperator() {
    // A fresh operator is requested from the diagram on every call.
    return laneData.data.diagram.operatorFor(this);
  }

  /**
   * Returns the ivy-element lane (model) which this {@link DiagramLane} visually represents.
   *
   * @param <N> type of the lane element
   * @return the internal ivy model
   */
  public <N extends Lane> N getElement() {
    ch.veltavan.ivy.process.model.Process proc = laneData.data.diagram.getProcess();
    @SuppressWarnings("unchecked")
    N node = (N) proc.search().type(Lane.class).pid(laneData.data.pid).findOne();
    return node;
  }

  @Override
  public int hashCode() {
    // Hash and equality depend only on laneData, which changes on rename, resize,
    // resizeSpaceBefore and changeColor. A lane must not be changed while it is used as a map key
    // or set entry.
    return Objects.hash(laneData);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DiagramLane other = (DiagramLane) obj;
    return Objects.equals(this.laneData, other.laneData);
  }

  @Override
  public String toString() {
    // Example output: "DiagramPool[index=0, name=A, sizeInPx=384, ...]".
    return new StringBuilder()
            .append(getClass().getSimpleName())
            .append(laneData.toString())
            .toString();
  }
}
