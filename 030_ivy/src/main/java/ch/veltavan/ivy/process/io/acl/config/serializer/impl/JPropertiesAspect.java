/*
 * Converts property-valued aspects, as classified by AspectsService, between their raw text and
 * JSON by wrapping the text in a PropertyBasedValueObject. fromJson stores the object's raw value
 * back through ConfigMap.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.process.io.AspectsService;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JPropertiesValueObject;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class JPropertiesAspect implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    return AspectsService.isPropertyValued(cfg.name);
  }

  @Override
  public void toJson(ConfKey cfg, String propsRaw, NodeWriter parent)
  {
    var vo = new PropertyBasedValueObject(propsRaw);
    new JPropertiesValueObject().toJson(vo).ifPresent(parent.field(cfg.name)::write);;
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode node)
  {
    new JPropertiesValueObject().toValue(node)
            .ifPresent(vo -> new ConfigMap(cfg.node).write(Map.of(cfg.name, vo.getRawValue())));
  }
}
