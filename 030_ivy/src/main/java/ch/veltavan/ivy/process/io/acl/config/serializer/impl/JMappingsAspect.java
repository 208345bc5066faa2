/*
 * Converts mapping-table aspects between the raw mapping string and JSON. toJson parses with
 * MappingsConverter and wraps the result in Mappings for JMappings. fromJson does the reverse and
 * writes the raw text through ConfigMap.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.io.AspectsService;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JMappings;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class JMappingsAspect implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    // EMail elements are refused even when the aspect name is a mapping table.
    var isMappings = AspectsService.isMappingTable(cfg.name) && !(cfg.node instanceof EMail);
    return isMappings;
  }

  @Override
  public void toJson(ConfKey cfg, String rawMappings, NodeWriter parent)
  {
    var mappings = MappingsConverter.parse(rawMappings);
    new JMappings().toJson(new Mappings(mappings)).ifPresent(parent.field(cfg.name)::write);
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode node)
  {
    // A JSON value that JMappings cannot read yields no Optional value, so the aspect stays as it
    // was.
    new JMappings().toValue(node)
            .map(mappings -> MappingsConverter.toAspect(mappings))
            .ifPresent(rawMappings -> new ConfigMap(cfg.node).write(Map.of(cfg.name, rawMappings)));
  }
}
