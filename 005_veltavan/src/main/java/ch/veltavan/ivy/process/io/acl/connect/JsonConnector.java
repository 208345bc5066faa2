/*
 * Holds one connector read from JSON: the source node PID, its ConnectorSchema, and optional event
 * names that ConnectorAdapter.createConnector passes to fromEvent and toEvent.
 */
package ch.veltavan.ivy.process.io.acl.connect;

import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;

import java.util.Optional;

public class JsonConnector
{
  private final PID from;
  public final ConnectorSchema schema;
  /**
   * in and out stay null until set; their getters wrap them in Optional so unset events are
   * skipped.
   */
  private String in;
  private String out;

  public JsonConnector(PID from, ConnectorSchema schema)
  {
    this.from = from;
    this.schema = schema;
  }

  public PID getFrom()
  {
    return from;
  }

  public String getId()
  {
    return schema.getId();
  }

  public String getTo()
  {
    return schema.to;
  }

  public void setIn(String in)
  {
    this.in = in;
  }

  public Optional<String> getIn()
  {
    return Optional.ofNullable(in);
  }

  public void setOut(String out)
  {
    this.out = out;
  }

  public Optional<String> getOut()
  {
    return Optional.ofNullable(out);
  }

  @Override
  public String toString()
  {
    return "from:" + from
        + " to:" + getTo()
        + " as:" + getId();
  }
}
