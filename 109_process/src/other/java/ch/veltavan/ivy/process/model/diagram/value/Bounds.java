/*
 * Immutable axis-aligned rectangle given by a top-left position and a size. It offers corner and
 * edge-midpoint getters, containment, overlap and line-intersection tests, and operations that
 * return new instances. Right is left plus width and bottom is top plus height. Point containment
 * treats both as outside, so a rectangle covers the half-open range [left, right) by [top,
 * bottom). Integer halving in the center getters and in resize rounds toward zero.
 */
package ch.veltavan.ivy.process.model.diagram.value;

import ch.veltavan.api.API;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Rectangle defined by its top left position and its size
 */
public class Bounds {

  public static final Bounds EMPTY = new Bounds(new Position(0, 0), new Size(0, 0));
  private final Position topLeft;
  private final Size size;

  public Bounds(Position topLeft, Size size) {
    API.checkParameterNotNull(topLeft, "topLeft");
    API.checkParameterNotNull(size, "size");
    this.topLeft = topLeft;
    this.size = size;
  }

  /**
   * The four parameters are passed on in order as x and y of the top-left corner, then width and
   * height.
   */
  public Bounds(int topX, int leftY, int width, int height) {
    this(new Position(topX, leftY), new Size(width, height));
  }
  
  /**
   * Create bounds between two points
   */
  public Bounds(Position point1, Position point2) {
    // Example: the points (10,40) and (30,20) give top-left (10,20) and size 20x20, whichever
    // order the points come in.
    this(Math.min(point1.x, point2.x), Math.min(point1.y, point2.y),
        Math.abs(point1.x - point2.x), Math.abs(point1.y - point2.y));
  }

  public Position getTopLeft() {
    return topLeft;
  }
  
  public Position getTopCenter() {
    return new Position(getCenterX(), getTopY());
  }
  
  public Position getTopRight() {
    return new Position(getRightX(), getTopY());
  }
  
  public Position getCenterRight() {
    return new Position(getRightX(), getCenterY());
  }
  
  public Position getBottomRight() {
    return new Position(getRightX(), getBottomY());
  }
  
  public Position getBottomCenter() {
    return new Position(getCenterX(), getBottomY());
  }
  
  public Position getBottomLeft() {
    return new Position(getLeftX(), getBottomY());
  }
  
  public Position getCenterLeft() {
    return new Position(getLeftX(), getCenterY());
  }
    
  public Position getCenter() {
    return new Position(getCenterX(), getCenterY());
  }

  public Size getSize() {
    return size;
  }
  
  /**
   * Symmetrical resize, keep the center of the Bounds
   * @param newSize of the resized Bounds
   */
  public Bounds resize(Size newSize) {
    API.checkParameterNotNull(newSize, "newSize");
    // Each delta is the old size minus the new one, halved and added to the top-left. Example:
    // resizing 100x50 to 80x40 moves the top-left by (10,5). An odd delta loses its half pixel
    // toward zero, so the center can shift by one.
    int widthDelta = size.getWidth() - newSize.getWidth();
    int heightDelta = size.getHeight() - newSize.getHeight();
    Position newTopLeftPosition = new Position(getLeftX() + widthDelta / 2 , getTopY() + heightDelta / 2);
    return new Bounds(newTopLeftPosition, newSize);
  }
  
  /**
   * Symmetrical resize, keep the center of the Bounds
   * @param deltaX of the resized Size (negative values shrinks the size)
   * @param deltaY of the resized Size (negative values shrinks the size)
   */
  public Bounds grow(int deltaX, int deltaY) {
    // Asks for a size twice the delta larger per axis, so that once resize re-centres, each side
    // moves outward by the delta. For example, deltaX 3 gives a width delta of -6 in resize and
    // moves the left edge by -3.
    return resize(getSize().resize(deltaX*2, deltaY*2));
  }
  
  public int getLeftX() {
    return topLeft.getX();
  }
  
  public int getCenterX() {
    // Integer division: a width of 5 starting at x=0 gives a center x of 2.
    return getLeftX() + getWidth()/2;
  }

  public int getRightX() {
    return topLeft.getX() + size.getWidth();
  }

  public int getTopY() {
    return topLeft.getY();
  }
  
  public int getCenterY() {
    return getTopY() + getHeight()/2;
  }

  public int getBottomY() {
    return topLeft.getY() + size.getHeight();
  }

  public int getWidth() {
    return size.getWidth();
  }

  public int getHeight() {
    return size.getHeight();
  }
  
  public boolean isEmpty() {
    return size.isEmpty();
  }
  
  public List<Line> getSides() {
    return List.of(
            new Line(getTopLeft(), getTopRight()),
            new Line(getTopRight(), getBottomRight()),
            new Line(getBottomRight(), getBottomLeft()),
            new Line(getBottomLeft(), getTopLeft())
            );
  }

  /**
   * @return a new bounds which is shifted by the delta
   */
  public Bounds shift(PositionDelta delta) {
    API.checkParameterNotNull(delta, "delta");
    // An empty delta returns this same instance instead of a copy.
    if (delta.isEmpty()) {
      return this;
    }
    return new Bounds(topLeft.shift(delta), size);
  }

  public Bounds moveTopLeftTo(Position newTopLeft) {
    API.checkParameterNotNull(newTopLeft, "newTopLeft");
    return new Bounds(newTopLeft, size);
  }

  /**
   * Moves the center to the given position
   */
  public Bounds moveCenterTo(Position newCenter) {
    API.checkParameterNotNull(newCenter, "newCenter");
    // Shifts by the offset between the current and the target center, so any rounding in getCenter
    // carries over to the new top-left.
    PositionDelta delta = getCenter().deltaTo(newCenter);
    return shift(delta);
  }
  
  /**
   * @return true if the Bounds contain the Position
   */
  public boolean contains(Position pos) {
    API.checkParameterNotNull(pos, "pos");
    // Right and bottom are exclusive. For bounds (0,0,10,10), the point (9,9) is inside and
    // (10,10) is not, and an empty bounds contains no point.
    if (pos.x >= getLeftX() &&
        pos.x < getRightX() &&
        pos.y >= getTopY() &&
        pos.y < getBottomY()) {
      return true;
    }
    return false;
  }
  
  /**
   * @return true if the Bounds contain the other Bounds
   */
  public boolean contains(Bounds other) {
    API.checkParameterNotNull(other, "other");
    int thisRight = getRightX();
    int thisBottom = getBottomY();
    int otherRight = other.getRightX();
    int otherBottom = other.getBottomY();
    // Unlike the point test, all edges here are inclusive, so a bounds contains itself, and it
    // also contains an empty bounds lying on its border.
    if (getLeftX() <= other.getLeftX() &&
        getTopY() <= other.getTopY() &&
        thisRight >= otherRight &&
        thisBottom >= otherBottom) {
      return true;
    }
    return false;
  }

  /**
   * @return true if the Bounds are overlapping; false if one of them is empty
   */
  public boolean intersects(Bounds other) {
    API.checkParameterNotNull(other, "other");
    // A width or height of zero or less on either bounds means no overlap.
    if (other.getWidth() <=0 || other.getHeight() <=0 ||
        this.getWidth() <=0 || this.getHeight() <=0) {
      return false;
    }
    int leftX = getLeftX();
    int topY = getTopY();
    int rightX = getRightX();
    int bottomY = getBottomY();
    int otherLeftX = other.getLeftX();
    int otherTopY = other.getTopY();
    int otherRightX = other.getRightX();
    int otherBottomY = other.getBottomY();
    
    return !(otherRightX >= otherLeftX &&
             otherRightX <= leftX ||
             otherBottomY >= otherTopY &&
             otherBottomY <= topY ||
             rightX >= leftX &&
             rightX <= otherLeftX ||
             bottomY >= topY &&
             bottomY <= otherTopY);    
  }
  
  public Position intersection(Line line) {
    API.checkParameterNotNull(line, "line");
    // Sides are tried in the order top, right, bottom, left, and the first crossing found is
    // returned. That crossing is not necessarily the one nearest either end of the line. null
    // means no side was crossed.
    for (Line side : getSides()) {
      Position result = side.intersection(line);
      if (result != null) {
        return result;
      }
    }
    return null;
  }
  
  public boolean intersects(Line line) {
    Position result = intersection(line);
    if (result != null) {
      return true;
    }
    return false;
  }

  /**
   * @return true if one of the waypoint lines is intersecting the bounds
   */
  public boolean intersects(Waypoints waypoints) {
    API.checkParameterNotNull(waypoints, "waypoints");    
    // Stops at the first segment whose line crosses one of the sides, as tested by
    // intersects(Line).
    for(Line line : waypoints.segmentLines()) {
      if (intersects(line)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Unions this {@link Bounds} with a given other one.
   * 
   * @param b the other bounds
   * @return a new {@link Bounds} that is the minimal bounds that contains both bounds
   */
  public Bounds union(Bounds b) {
    // A null argument returns this instance unchanged.
    if (b == null) {
      return this;
    }

    // The right and bottom edges are accumulated as long, so adding x and width cannot overflow
    // int. The resulting width and height are clamped to Integer.MAX_VALUE before being narrowed
    // back.
    long tx2 = size.getWidth();
    long ty2 = size.getHeight();
    long rx2 = b.getWidth();
    long ry2 = b.getHeight();
    int tx1 = topLeft.getX();
    int ty1 = topLeft.getY();
    tx2 += tx1;
    ty2 += ty1;
    int rx1 = b.topLeft.getX();
    int ry1 = b.topLeft.getY();
    rx2 += rx1;
    ry2 += ry1;
    if (tx1 > rx1) {
      tx1 = rx1;
    }
    if (ty1 > ry1) {
      ty1 = ry1;
    }
    if (tx2 < rx2) {
      tx2 = rx2;
    }
    if (ty2 < ry2) {
      ty2 = ry2;
    }
    tx2 -= tx1;
    ty2 -= ty1;

    if (tx2 > Integer.MAX_VALUE) {
      tx2 = Integer.MAX_VALUE;
    }
    if (ty2 > Integer.MAX_VALUE) {
      ty2 = Integer.MAX_VALUE;
    }
    return new Bounds(new Position(tx1, ty1), new Size((int) tx2, (int) ty2));
  }
  
  /**
   * Linear combination of two Bounds
   * 
   * <pre>
   * bounds1 is:
   * .-----.
   * |     |
   * `-----*
   * bounds2 is:
   *    .-----.
   *    |     |
   *    |     |
   *    `-----*
   * combined is:
   * .--------.
   * |        |
   * |        |
   * `--------*
   * </pre>
   */
  public Bounds combine(Bounds add) {
    // Takes the smallest top-left and the largest bottom-right coordinates and builds the result
    // through the two-point constructor. The argument must be non-null, and unlike union the size
    // is not clamped.
    int x = Math.min(this.getTopLeft().x, add.getTopLeft().x);
    int y = Math.min(this.getTopLeft().y, add.getTopLeft().y);
    int x2 = Math.max(this.getBottomRight().x, add.getBottomRight().x);
    int y2 = Math.max(this.getBottomRight().y, add.getBottomRight().y);
    return new Bounds(new Position(x, y), new Position(x2, y2));
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Bounds other = (Bounds) obj;
    return new EqualsBuilder().append(topLeft, other.topLeft).append(size, other.size).isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(topLeft).append(size).toHashCode();
  }

  @Override
  public String toString() {
    return "[x=" + topLeft.getX() + ", y=" + topLeft.getY() + ", width=" + size.getWidth() + ", height=" + size.getHeight() + "]";
  }
}
