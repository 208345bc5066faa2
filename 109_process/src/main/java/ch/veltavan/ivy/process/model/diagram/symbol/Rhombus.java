/*
 * Intersects a line with the diamond whose corners are the edge midpoints of a bounding box, by
 * testing each of its four edges.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import java.util.List;
import java.util.Objects;

final class Rhombus {

  private final Bounds bounds;

  Rhombus(Bounds bounds) {
    API.checkParameterNotNull(bounds, "bounds");
    this.bounds = bounds;
  }

  Position intersection(Line line) {
    API.checkParameterNotNull(line, "line");
    // Yields an edge's intersection point, or null when the line meets no edge; if it crosses two
    // edges, the code does not pick one by rule.
    return lines().stream()
            .map(l -> l.intersection(line))
            .filter(Objects::nonNull)
            .findAny()
            .orElse(null);
  }

  private List<Line> lines() {
    return List.of(
            new Line(bounds.getCenterLeft(), bounds.getTopCenter()),
            new Line(bounds.getTopCenter(), bounds.getCenterRight()),
            new Line(bounds.getCenterRight(), bounds.getBottomCenter()),
            new Line(bounds.getBottomCenter(), bounds.getCenterLeft()));
  }

}
