/*
 * Converts process connectors to and from JSON edge objects. write builds an object with the
 * connector id, the target id, edge visuals and, for sequence flows, the condition and variable
 * mapping. connect does the reverse for one JConnector: it resolves the source and target nodes,
 * creates the connection with the recorded events and id, then applies visuals and config.
 * readEdgeNodes turns a connect entry that is either one object or an array into a list.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.diagram.edge.EdgeVisualIO;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.service.ConnectionCreatorService;
import ch.veltavan.ivy.process.model.value.PID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class ConnectorIO {

  /**
   * Output variable names that are left out when writing: "out" is not written, while "result" is
   * stored under outVar.
   */
  private static List<String> OUT_VARS_DEFAULT = List.of("out", "data", "in");

  public static JsonNode write(Connector flow) {
    final var jEdge = new NodeWriter();
    // Field ids rather than full PIDs are written; connect rebuilds the target PID from the root
    // process guid.
    jEdge.setText(EKey.ID, flow.getPid().getFieldIds());
    jEdge.setText(EKey.TO, flow.getTarget().getPid().getFieldIds());
    new EdgeVisualIO(flow.getEdge()).writeToJson(jEdge);
    writeConfig(flow, jEdge);
    return jEdge.jNode;
  }

  private static void writeConfig(Connector connect, NodeWriter jEdge) {
    if (connect instanceof SequenceFlow flow) {
      // The condition is written only when JMultiText returns a value with blank filtering on.
      new JMultiText().filterBlank(true)
          .toJson(flow.getCondition())
          .ifPresent(jEdge.field(EKey.CONDITION)::write);
      var var = flow.getTargetVariableName();
      // A blank target variable is left out, so readConfig leaves the flow's own value as it is.
      if (StringUtils.isNotBlank(var)) {
        jEdge.setText(EKey.VAR, var);
      }

      Optional.ofNullable(flow.getSourceVariableName())
          .filter(out -> !out.isBlank())
          .filter(out -> !OUT_VARS_DEFAULT.contains(out))
          .ifPresent(jEdge.field(EKey.OUT_VAR)::write);
    }
  }

  public static void connect(ch.veltavan.ivy.process.model.BaseProcess process, JConnector jConnect) {
    // The source is looked up with findOneDeep by the PID given to JConnector, while the target
    // uses findOne with a PID built from the root process guid and the to field.
    var from = process.search().pid(jConnect.getFrom()).type(NodeElement.class).findOneDeep();

    var rootPid = PID.of(process.getPid().getProcessGuid());
    var arcFieldId = jConnect.getId();
    // Only the part after the last hyphen is kept as the connector id, for example "abc-f3"
    // becomes "f3".
    if (arcFieldId.contains("-")) {
      arcFieldId = StringUtils.substringAfterLast(arcFieldId, "-");
    }

    var targetFieldId = jConnect.getTo();
    var toPid = rootPid.createChild(targetFieldId);
    var target = process.search().pid(toPid).type(NodeElement.class).findOne();

    ConnectionCreatorService connect = process.connections().add().from(from).to(target);
    jConnect.getIn().ifPresent(connect::fromEvent);
    jConnect.getOut().ifPresent(connect::toEvent);
    // Visuals and config are applied after creation because they need the created connector.
    var connector = connect.withId(arcFieldId).avoidUpdate().create();

    new EdgeVisualIO(connector.getEdge()).setFromJson(jConnect.node);
    readConfig(jConnect.node, connector);
  }

  private static void readConfig(JsonNode jTarget, Connector connector) {
    if (connector instanceof SequenceFlow flow) {
      // Missing fields leave the flow's values untouched; present var and outVar values are set
      // as-is, with no check against the defaults skipped on write.
      new JMultiText().toValue(jTarget.get(EKey.CONDITION)).ifPresent(flow::setCondition);
      Optional.ofNullable(jTarget.get(EKey.VAR))
          .map(JsonNode::asText)
          .ifPresent(flow::setTargetVariableName);
      Optional.ofNullable(jTarget.get(EKey.OUT_VAR))
          .map(JsonNode::asText)
          .ifPresent(flow::setSourceVariableName);
    }
  }

  /**
   * Holds one raw edge object with its source PID, plus optional in and out event names that the
   * caller sets before connect. getId and getTo read the JSON on every call and need the id and to
   * fields to be present.
   */
  public static class JConnector {

    private final PID from;
    public final JsonNode node;

    private String in;
    private String out;

    public JConnector(PID from, JsonNode jArc) {
      this.from = from;
      this.node = jArc;
    }

    public PID getFrom() {
      return from;
    }

    public String getId() {
      return node.get(EKey.ID).asText();
    }

    public String getTo() {
      return node.get(EKey.TO).asText();
    }

    public void setIn(String in) {
      this.in = in;
    }

    public Optional<String> getIn() {
      return Optional.ofNullable(in);
    }

    public void setOut(String out) {
      this.out = out;
    }

    public Optional<String> getOut() {
      return Optional.ofNullable(out);
    }

    @Override
    public String toString() {
      return new StringBuilder()
          .append("from:").append(from)
          .append(" to:").append(getTo())
          .append(" as:").append(getId())
          .toString();
    }
  }

  public interface EKey {
    String ID = "id";
    String TO = "to";
    String VIA = "via";
    String LABEL = "label";
    String SEGMENT = "segment";
    String OFFSET = "offset";

    String CONDITION = "condition";
    String VAR = "var";
    String OUT_VAR = "outVar";
  }

  /**
   * collects the edge nodes of a connect entry, which is either a single object or an array
   */
  public static List<JsonNode> readEdgeNodes(JsonNode connect) {
    if (connect == null) {
      List.of();
    }
    // Array elements are added in order and an object is added as the only entry; any other node
    // type gives an empty list.
    var connected = new ArrayList<JsonNode>();
    if (connect instanceof ArrayNode outs) {
      outs.elements().forEachRemaining(connected::add);
    }
    if (connect instanceof ObjectNode) {
      connected.add(connect);
    }
    return connected;
  }
}
