/*
 * Lets a base element read and write its configuration as JSON by handing both directions to a
 * SchemaMapJson built for that element.
 */
package ch.veltavan.ivy.process.io.config;

import ch.veltavan.ivy.process.io.config.schema.SchemaMapJson;
import ch.veltavan.ivy.process.model.BaseElement;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;

public class MapNodeConfig implements NodeConfigJson
{
  private final BaseElement node;

  public MapNodeConfig(BaseElement node)
  {
    this.node = node;
  }

  @Override
  public Optional<JsonNode> getAsJson()
  {
    return schema().getAsJson();
  }

  @Override
  public void setFromJson(JsonNode json)
  {
    schema().setFromJson(json);
  }

  /**
   * A new SchemaMapJson is made for each call, so no mapping state is kept between reads and
   * writes.
   */
  private SchemaMapJson schema()
  {
    return new SchemaMapJson(node);
  }
}
