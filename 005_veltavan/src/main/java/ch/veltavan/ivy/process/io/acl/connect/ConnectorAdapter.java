/*
 * Converts process connectors to and from their JSON schema form. toSchema reads a model connector
 * into a ConnectorSchema: ids, target, edge waypoints, color and label, plus condition and
 * variable names for sequence flows. connect runs the other way: it resolves the source and target
 * nodes inside a process, creates the connector through the process's connection service, and then
 * applies the schema's visual and configuration parts to the new edge and flow. Both directions
 * apply the same label rule, so an empty label text never carries a position.
 */
package ch.veltavan.ivy.process.io.acl.connect;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabel;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.service.ConnectionCreatorService;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.adapter.visual.ConnectorLabelAdapter;
import ch.veltavan.ivy.process.schema.adapter.visual.PointAdapter;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

public class ConnectorAdapter
{
  /**
   * Source variable names treated as defaults: getConfig writes outVar only for other names, so
   * 'out' leaves outVar unset while 'result' is stored.
   */
  private static final List<String> OUT_VARS_DEFAULT = List.of("out", "data", "in");
  private static final PointAdapter POINTS = new PointAdapter();

  public static ConnectorSchema toSchema(Connector connector)
  {
    var schema = new ConnectorSchema();
    schema.setId(connector.getPid().getFieldIds());
    schema.to = connector.getTarget().getPid().getFieldIds();
    getVisual(connector.getEdge(), schema);
    // Only sequence flows carry condition and variable settings; other connector kinds get ids and
    // visuals only.
    if (connector instanceof SequenceFlow flow)
    {
      getConfig(schema, flow);
    }
    return schema;
  }

  private static void getVisual(DiagramEdge edge, ConnectorSchema schema)
  {
    // A connector without an edge leaves via, color and label unset in the schema.
    if (edge != null)
    {
      schema.via = edge.getWaypoints().getBendPositions().stream().map(POINTS::toSchema).toList();
      schema.color = edge.color().getReference();
      var edgeLabel = toEdgeLabel(edge);
      schema.label = new ConnectorLabelAdapter().toSchema(edgeLabel);
    }
  }

  private static EdgeLabel toEdgeLabel(DiagramEdge edge)
  {
    var text = edge.getLabel().getText();
    // An empty text forces the default position, so no label position is carried over when there
    // is no text to place.
    if (text.isEmpty())
    {
      return new EdgeLabel(text, EdgeLabelPosition.DEFAULT);
    }
    return new EdgeLabel(text, edge.getLabelPosition());
  }

  private static void getConfig(ConnectorSchema schema, SequenceFlow flow)
  {
    schema.condition = flow.getCondition();
    schema.var = flow.getTargetVariableName();
    Optional.ofNullable(flow.getSourceVariableName())
      .filter(out -> !OUT_VARS_DEFAULT.contains(out))
      .ifPresent(out -> schema.outVar = out);
  }

  public static void connect(ch.veltavan.ivy.process.model.BaseProcess process, JsonConnector jConnect)
  {
    var connector = createConnector(process, jConnect);
    var schema = jConnect.schema;
    setVisual(connector, schema);
    setConfig(connector, schema);
  }

  private static Connector createConnector(ch.veltavan.ivy.process.model.BaseProcess process, JsonConnector jConnect)
  {
    // The source is looked up deeply by its full PID, while the target PID is built as a direct
    // child of the process root PID from its field id and looked up with findOne.
    NodeElement from = process.search().pid(jConnect.getFrom()).type(NodeElement.class).findOneDeep();
    PID rootPid = PID.of(process.getPid().getProcessGuid());
    String arcFieldId = jConnect.getId();
    // Only the part after the last dash is kept as the new connector id, e.g. 'abc-f3' becomes
    // 'f3'.
    if (arcFieldId.contains("-"))
    {
      arcFieldId = StringUtils.substringAfterLast(arcFieldId, "-");
    }
    String targetFieldId = jConnect.getTo();
    PID toPid = rootPid.createChild(targetFieldId);
    NodeElement target = process.search().pid(toPid).type(NodeElement.class).findOne();
    ConnectionCreatorService connect = process.connections().add().from(from).to(target);
    jConnect.getIn().ifPresent(connect::fromEvent);
    jConnect.getOut().ifPresent(connect::toEvent);
    var connector = connect.withId(arcFieldId).avoidUpdate().create();
    return connector;
  }

  private static void setVisual(Connector connector, ConnectorSchema schema)
  {
    DiagramEdge edge = connector.getEdge();
    // Schema bend points are appended to the waypoints the new edge already has; an empty list
    // leaves them as created.
    if (!schema.via.isEmpty())
    {
      Waypoints updated = edge.getWaypoints().addAll(schema.via.stream()
          .map(POINTS::toValue)
          .toList());
      edge.setWaypoints(updated);
    }
    edge.color().setReference(schema.color);
    var edgeValue = new ConnectorLabelAdapter().toValue(schema.label);
    // Matches toEdgeLabel: the name and the label move are applied only for non-empty text.
    if (!edgeValue.text().isEmpty())
    {
      edge.getConnector().setName(edgeValue.text());
      edge.move(edgeValue.position());
    }
  }

  private static void setConfig(Connector connector, ConnectorSchema schema)
  {
    if (connector instanceof SequenceFlow flow)
    {
      // Null or blank schema values are skipped, leaving whatever the created flow already holds.
      Optional.ofNullable(schema.condition)
          .filter(Predicate.not(String::isBlank))
          .ifPresent(flow::setCondition);
      Optional.ofNullable(schema.var)
          .filter(Predicate.not(String::isBlank))
          .ifPresent(flow::setTargetVariableName);
      Optional.ofNullable(schema.outVar)
          .filter(Predicate.not(String::isBlank))
          .ifPresent(flow::setSourceVariableName);
    }
  }
}
