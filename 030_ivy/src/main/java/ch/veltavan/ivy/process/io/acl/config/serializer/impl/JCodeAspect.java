/*
 * Converts three code aspects of a RestClientCall (body object, response and client code) between
 * the raw script string and JSON through JCode. Values read from JSON are written back through
 * ConfigMap.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JCode;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class JCodeAspect implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    return isRestCodeAspect(cfg);
  }

  private static boolean isRestCodeAspect(ConfKey cfg)
  {
    var isRest = cfg.node instanceof RestClientCall;

    // Aspect names are matched exactly; the same names on any other element type return false.
    if (isRest && (cfg.name.equals(Aspects.RestClientCall.BODY_OBJECT_CODE)
            || cfg.name.equals(Aspects.RestClientCall.RESPONSE_CODE)
            || cfg.name.equals(Aspects.RestClientCall.CLIENT_CODE)))
    {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey cfg, String code, NodeWriter parent)
  {
    new JCode().toJson(code).ifPresent(parent.field(cfg.name)::write);
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode jCode)
  {
    // Nothing is written when JCode yields no value, so the element keeps its previous code.
    new JCode().toValue(jCode).ifPresent(code -> new ConfigMap(cfg.node).write(Map.of(cfg.name, code)));
  }
}
