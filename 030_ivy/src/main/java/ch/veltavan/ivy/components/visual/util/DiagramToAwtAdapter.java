/*
 * Converts between the diagram model's position, delta, size and bounds values and their AWT
 * counterparts, field by field, through stateless static interface methods.
 */
package ch.veltavan.ivy.components.visual.util;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public interface DiagramToAwtAdapter {

    static Point toPoint(Position position) {
      return new Point(position.getX(), position.getY());
    }

    static Point toPoint(PositionDelta delta) {
      return new Point(delta.getX(), delta.getY());
    }

    static Position toPosition(Point point) {
      return new Position(point.x, point.y);
    }

    static PositionDelta toDelta(Point point) {
      return new PositionDelta(point.x, point.y);
    }

    static Dimension toDimension(Size size) {
      return new Dimension(size.getWidth(), size.getHeight());
    }

    /**
     * Negative AWT dimensions are clamped to zero here, while toBounds below passes the
     * rectangle's size through unclamped.
     */
    static Size toSize(Dimension dimension) {
      return new Size(Math.max(dimension.width, 0), Math.max(dimension.height, 0));
    }

    /**
     * Both types describe a box by its top-left corner plus a size, so the fields map across
     * directly.
     */
    static Rectangle toRectangle(Bounds bounds) {
      return new Rectangle(bounds.getTopLeft().getX(), bounds.getTopLeft().getY(),
              bounds.getSize().getWidth(), bounds.getSize().getHeight());
    }

    static Bounds toBounds(Rectangle rectangle) {
      return new Bounds(new Position(rectangle.x, rectangle.y), new Size(rectangle.width, rectangle.height));
    }
}
