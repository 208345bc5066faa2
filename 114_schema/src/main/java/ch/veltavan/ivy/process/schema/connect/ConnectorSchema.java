/*
 * Holds one connector as mapped by Jackson, which requires the id and target when reading. The
 * route points, label, var and outVar start filled, so they are not null when the input omits
 * them, while color and condition stay null.
 */
package ch.veltavan.ivy.process.schema.connect;

import ch.veltavan.ivy.process.schema.element.IdentifiedElement;
import ch.veltavan.ivy.process.schema.visual.ConnectorLabel;
import ch.veltavan.ivy.process.schema.visual.PointSchema;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

public class ConnectorSchema implements IdentifiedElement
{
  @JsonProperty(required=true)
  private String id;
  @JsonProperty(required=true)
  public String to;
  public List<PointSchema> via = new LinkedList<>();
  public ConnectorLabel label = new ConnectorLabel();
  public String color;

  public String condition;
  public String var = "";
  public String outVar = "";
  
  @Override
  public String getId()
  {
    return this.id;
  }
  
  @Override
  public void setId(String connectionId)
  {
    id = connectionId;
  }
  
  @Override
  public String toString()
  {
    // Prints "ConnectorSchema null" when no id has been set.
    return ConnectorSchema.class.getSimpleName()+" "+id;
  }
}
