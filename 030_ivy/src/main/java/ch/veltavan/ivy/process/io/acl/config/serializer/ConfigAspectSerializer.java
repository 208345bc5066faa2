/*
 * Contract for converting one named configuration aspect of a process element between its raw
 * string form and JSON; callers check supports before calling toJson or fromJson.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.NodeElement;

import com.fasterxml.jackson.databind.JsonNode;

public interface ConfigAspectSerializer
{
  boolean supports(ConfKey config);

  void toJson(ConfKey cfg, String rawAspect, NodeWriter obj);

  void fromJson(ConfKey cfg, JsonNode jConfig);

  class ConfKey
  {
    public final NodeElement node;
    public final String name;

    public ConfKey(NodeElement node, String name)
    {
      this.node = node;
      this.name = name;
    }
  }
}
