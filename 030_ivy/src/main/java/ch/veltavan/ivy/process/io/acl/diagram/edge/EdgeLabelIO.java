/*
 * Writes and reads an edge's label: its name, its place along the connector as one "segment"
 * number, and an offset. The integer part of "segment" is the segment index and the fraction is
 * the ratio along that segment. The default place is the index computed by getMiddleSegment plus a
 * ratio of 0.5; write omits it and read assumes it. ZLabelPositionOperator reads the position from
 * the connector's legacy visual attributes and applies a new one by executing a
 * ZFArcLabelPositionCommand.
 */
package ch.veltavan.ivy.process.io.acl.diagram.edge;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.ZFArcLabelPositionCommand;
import ch.veltavan.ivy.process.model.env.ProcessEnvironmentZ;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.diagram.value.JPositionDelta;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.value.Label;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

class EdgeLabelIO {

  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  public static Optional<ObjectNode> write(DiagramEdge edge) {
    Label label = edge.getLabel();
    if (label.isEmpty()) {
      return Optional.empty();
    }

    NodeWriter jLabel = new NodeWriter();
    jLabel.setText("name", label.getText());

    Connector connector = edge.getConnector();
    EdgeLabelPosition arcPos = new ZLabelPositionOperator(connector).getPosition();

    // E.g. 3 bend points give index 2 and a default of 2.5; zero or one bend point gives 0 and a
    // default of 0.5.
    int bendPoints = getMiddleSegment(connector);
    double defaultSegment = bendPoints + Default.RATIO;
    double segment = arcPos.segment() + arcPos.ratio();
    // Rounded to two decimals, e.g. segment 1 with ratio 0.456 becomes 1.46, so only a visible
    // difference from the default is written.
    segment = Math.round(segment * 100.0) / 100.0;
    Optional.of(segment)
      .filter(s -> !s.equals(defaultSegment))
      .map(j::numberNode)
      .ifPresent(jLabel.field("segment")::write);

    Optional.ofNullable(arcPos.offset())
      .filter(EdgeLabelIO::hasMinSize)
      .flatMap(new JPositionDelta()::toJson)
      .ifPresent(jLabel.field("offset")::write);

    return Optional.of(jLabel.jNode);
  }

  private static boolean hasMinSize(PositionDelta offset) {
    int minSize = 2;
    // The offset counts as significant only if one axis exceeds 2 in absolute value.
    if (Math.abs(offset.getX()) <= minSize && Math.abs(offset.getY()) <= minSize) {
      return false;
    }
    return true;
  }

  private static int getMiddleSegment(Connector connector) {
    List<Position> bp = connector.getWaypoints().getBendPositions();
    if (bp.isEmpty()) {
      return 0;
    }
    return bp.size() - 1;
  }

  public static void read(DiagramEdge edge, JsonNode jL) {
    Connector connector = edge.getConnector();

    Optional<JsonNode> jLabel = Optional.ofNullable(jL);
    // The name is set from the label before the null check, which guards only the position
    // handling below.
    jLabel
      .map(l -> l.get("name"))
      .flatMap(new JMultiText()::toValue)
      .ifPresent(connector::setName);

    // With no label object, the connector's current label position is left unchanged.
    if (jLabel.isEmpty()) {
      return;
    }
    var l = jLabel.get();

    int segment = getMiddleSegment(connector);
    double ratio = Default.RATIO;
    Optional<JsonNode> jSegment = Optional.ofNullable(l.get("segment"));
    // A missing or non-numeric "segment" keeps the default index and ratio.
    if (jSegment.isEmpty() || !jSegment.get().isNumber()) {
      // keep new default+0.5
    }
    else {
      Double jsonNumeric = jSegment.get().asDouble();
      // shortValue truncates, e.g. 2.25 gives segment 2 and ratio 0.25.
      segment = jsonNumeric.shortValue();
      ratio = jsonNumeric - segment;
    }
    PositionDelta delta = new JPositionDelta()
      .toValue(l.get("offset"))
      .orElse(PositionDelta.NO_DELTA);

    EdgeLabelPosition arcPos = new EdgeLabelPosition(segment, ratio, delta);
    // When a label object is present, the position is always applied, so a label without "segment"
    // or "offset" is reset to the default place with NO_DELTA.
    new ZLabelPositionOperator(connector).setPosition(arcPos);
  }

  private interface Default {
    double RATIO = 0.5;
  }

  /**
   * Bridges the label position to the connector's legacy field; the constructor rejects a null
   * connector.
   */
  private static class ZLabelPositionOperator {
    private final Connector connector;

    public ZLabelPositionOperator(Connector connector) {
      API.checkParameterNotNull(connector, "connector");
      this.connector = connector;
    }

    public void setPosition(EdgeLabelPosition pos) {
      ZField field = connector.getLegacyAPI().getZObject().getField();
      // The root process is cast to ProcessZ to reach the environment's ZFacade that the command
      // needs.
      ProcessEnvironmentZ env = ((ProcessZ) connector.getRootProcess()).internal();
      new ZFArcLabelPositionCommand(field, pos, env.getZFacade()).execute();
    }

    public EdgeLabelPosition getPosition() {
      ArcVisualAttr arcVisual = (ArcVisualAttr) connector.getLegacyAPI().getZObject().getField().getVisualAttr();
      return arcVisual.getArcLabelPosition();
    }

  }
}
