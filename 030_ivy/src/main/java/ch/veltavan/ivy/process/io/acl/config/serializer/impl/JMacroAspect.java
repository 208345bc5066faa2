/*
 * Converts the raw body aspect of a RestClientCall between its macro string and JSON. It wraps the
 * string in a MacroExpression for JMacroExpression and stores the raw macro text back through
 * ConfigMap.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JMacroExpression;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class JMacroAspect implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    return isMacroAspect(cfg);
  }

  private static boolean isMacroAspect(ConfKey cfg)
  {
    var isRest = cfg.node instanceof RestClientCall;

    // Only BODY_RAW on a RestClientCall qualifies; the other REST code aspects are accepted by
    // JCodeAspect instead.
    if (isRest && cfg.name.equals(Aspects.RestClientCall.BODY_RAW))
    {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey cfg, String macro, NodeWriter parent)
  {
    new JMacroExpression().toJson(new MacroExpression(macro)).ifPresent(parent.field(cfg.name)::write);
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode jMacro)
  {
    // getRawMacro turns the parsed expression back into the string form the aspect holds; if no
    // value is read, nothing is written.
    new JMacroExpression().toValue(jMacro).ifPresent(code -> new ConfigMap(cfg.node).write(Map.of(
            cfg.name, code.getRawMacro())));
  }
}
