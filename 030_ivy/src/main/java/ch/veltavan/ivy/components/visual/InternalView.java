/*
 * A rectangular frame plus a frame breadth, with a shared default covering the full int range from
 * the origin. Besides the raw values it offers a test for whether a point is near the frame edge
 * and a test for whether this view equals the default.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public class InternalView implements Cloneable {
  private final Bounds bounds;
  private int breadth = 0;
  /**
   * Its width and height are Integer.MAX_VALUE, so it has no practical limit; hasDefaultFrame
   * recognises exactly these five values.
   */
  private static final InternalView DEFAULT_INTERNAL_VIEW = new InternalView(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, 0);

  public InternalView(int x, int y, int width, int height, int breadth) {
    this.bounds = new Bounds(x, y, width, height);
    this.breadth = breadth;
  }

  public InternalView(int width, int height) {
    this(0, 0, width, height, 0);
  }

  public final static InternalView getDefaultInternalView() {
    return DEFAULT_INTERNAL_VIEW;
  }

  @Override
  public String toString() {
    return "(" + bounds.getLeftX() + "," + bounds.getTopY() + "," + bounds.getWidth() + "," + bounds.getHeight() + "," + breadth + ")";
  }

  @Override
  public InternalView clone() {
    try {
      // The copy shares the same bounds object, which is final here.
      return (InternalView) super.clone();
    } catch (CloneNotSupportedException ex) {
      // Cannot happen because the class implements Cloneable, so a real copy is always returned.
      return null;
    }
  }

  public final Size getSize() {
    return bounds.getSize();
  }

  /**
   * The rectangle is narrowed with grow(-d, -d), and a position outside the narrowed one counts as
   * near the frame, including positions outside the frame itself.
   */
  public boolean liesNearFrame(Position position, int d) {
    Bounds r = bounds.grow(-d, -d);
    return !r.contains(position);
  }

  public Bounds getBounds() {
    return bounds;
  }

  public int getFrameBreadth() {
    return breadth;
  }

  public boolean hasDefaultFrame() {
    // Compares field by field, so any view built with these values also counts as default, not
    // only the shared instance.
    if (bounds.getLeftX() == 0 && bounds.getTopY() == 0
            && bounds.getWidth() == Integer.MAX_VALUE
            && bounds.getHeight() == Integer.MAX_VALUE
            && breadth == 0) {
      return true;
    }

    return false;
  }

}
