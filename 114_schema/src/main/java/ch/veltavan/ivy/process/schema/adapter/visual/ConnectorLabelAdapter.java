/*
 * Maps a connector label between the model's text and position and the schema's name, offset and
 * single segment number, in which the integer part is the segment index and the fraction is the
 * ratio along it.
 */
package ch.veltavan.ivy.process.schema.adapter.visual;

import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabel;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.visual.ConnectorLabel;

public class ConnectorLabelAdapter implements SchemaValueAdapter<EdgeLabel, ConnectorLabel> {
  
  /**
   * Label offsets are deltas, so they use the delta adapter rather than the absolute point
   * adapter.
   */
  private final PointPosDeltaSchemaAdapter offset = new PointPosDeltaSchemaAdapter();
  
  @Override
  public ConnectorLabel toSchema(EdgeLabel value) {
    ConnectorLabel schema = new ConnectorLabel();
    schema.name = value.text();
    schema.offset = offset.toSchema(value.position().offset());
    // Packs index and ratio into one number, e.g. segment 2 with ratio 0.456 gives 2.456, stored
    // below as 2.46.
    double segment = value.position().segment() + value.position().ratio();
    schema.segment = Math.round(segment * 100.0) / 100.0; // round to 2 digits after the comma
    return schema;
  }

  @Override
  public EdgeLabel toValue(ConnectorLabel schema) {
    short segment = schema.segment.shortValue();
    double ratio = schema.segment - segment;
    EdgeLabelPosition valuePos = new EdgeLabelPosition(
            segment,
            ratio,
    		offset.toValue(schema.offset));
    return new EdgeLabel(schema.name, valuePos);
  }

}
