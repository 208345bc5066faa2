/*
 * Maps four boolean-valued aspects between their raw string form and JSON booleans. toJson parses
 * the raw value, and fromJson writes the string form of the boolean back through ConfigMap.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class JBooleanAspect implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey config)
  {
    return BOOLEAN_ASPECTS.contains(config.name);
  }

  @Override
  public void toJson(ConfKey cfg, String value, NodeWriter parent)
  {
    // Boolean.parseBoolean yields true only for "true", ignoring case; any other text, including
    // null, becomes false.
    boolean bool = Boolean.parseBoolean(value);
    parent.field(cfg.name).write(JsonNodeFactory.instance.booleanNode(bool));
  }
  
  @Override
  public void fromJson(ConfKey cfg, JsonNode node)
  {
    // Missing or non-boolean JSON, such as the string "true", is skipped, which leaves the
    // element's aspect unchanged.
    if (node == null || !node.isBoolean())
    {
      return;
    }
    Optional.of(node.asBoolean())
            .map(String::valueOf)
            .ifPresent(bool -> new ConfigMap(cfg.node).write(Map.of(cfg.name, bool)));
  }

  private static final List<String> BOOLEAN_ASPECTS = List.of(Aspects.REQUEST_ENABLED,
          Aspects.SHOW_IN_START_LIST,
          Aspects.PERSIST,
          Aspects.TRIGGER_ENABLED);
}
