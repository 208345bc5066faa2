/*
 * Turns the connector into a sequence flow, keeping its condition and variable names in the schema
 * fields condition, var and outVar. Its target is narrowed to node elements. When an end of the
 * flow is an embedded process element, the linked inner event is found by searching that embedded
 * process. On the source side this is an embedded end event, on the target side an embedded start
 * event, and the chosen event is the one whose connected outer sequence flow equals this flow.
 */
package ch.veltavan.ivy.process.model.simpl.connect;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;

import java.util.Objects;
import java.util.Optional;

public class FlowS extends ConnectorS implements SequenceFlow
{

  public FlowS(ConnectorSchema schema, NodeS source)
  {
    super(schema, source);
  }

  @Override
  public String getCondition()
  {
    return schema.condition;
  }

  @Override
  public void setCondition(String condition)
  {
    schema.condition = condition;
  }

  @Override
  public NodeElement getTarget()
  {
    // Same PID lookup as the base class, but only a NodeElement counts as a match.
    return findTarget(NodeElement.class);
  }

  @Override
  public String getTargetVariableName()
  {
    return schema.var;
  }

  @Override
  public void setTargetVariableName(String variableName)
  {
    schema.var = variableName;
  }

  @Override
  public String getSourceVariableName()
  {
    return schema.outVar;
  }

  @Override
  public void setSourceVariableName(String variableName)
  {
    // Unlike the other setters, this one rejects a null name before the schema is touched.
    API.checkParameterNotNull(variableName, "variableName");
    schema.outVar = variableName;
  }

  @Override
  public boolean isConnnectedTo(EmbeddedEvent embeddedEvent)
  {
    // Uses equals, which compares schemas, so a different FlowS wrapper around an equal schema
    // also counts as connected.
    return Objects.equals(this, embeddedEvent.getConnectedOuterSequenceFlow());
  }

  @Override
  public Optional<EmbeddedEvent> getEmbeddedSource()
  {
    // Empty when the source is not an embedded process element, or when no embedded end inside it
    // points back to this flow.
    return embedded(getSource())
            .flatMap(inner -> connects(inner, EmbeddedEnd.class));
  }

  @Override
  public Optional<EmbeddedEvent> getEmbeddedTarget()
  {
    return embedded(getTarget())
            .flatMap(inner -> connects(inner, EmbeddedStart.class));
  }

  private Optional<EmbeddedEvent> connects(EmbeddedProcess inner, Class<? extends EmbeddedEvent> type)
  {
    // Checks every event of the given type in the embedded process and takes the first one linked
    // to this flow; if several match, the search order decides.
    return inner.search().type(type).find().stream()
            .filter(s -> Objects.equals(this, s.getConnectedOuterSequenceFlow()))
            .map(EmbeddedEvent.class::cast)
            .findFirst();
  }

  private Optional<EmbeddedProcess> embedded(BaseElement element)
  {
    // A null element, or one that is not an embedded process element, gives an empty result
    // instead of failing.
    return Optional.ofNullable(element)
            .filter(EmbeddedProcessElement.class::isInstance)
            .map(EmbeddedProcessElement.class::cast)
            .map(EmbeddedProcessElement::getEmbeddedProcess);
  }

}
