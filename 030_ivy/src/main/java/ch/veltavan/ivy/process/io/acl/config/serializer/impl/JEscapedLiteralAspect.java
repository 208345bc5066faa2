/*
 * Handles six aspects stored as escaped string literals. toJson unwraps them to plain text for
 * JMultiText. fromJson wraps text read from JSON back into a literal before writing it through
 * ConfigMap.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.util.StringUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class JEscapedLiteralAspect implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    return Key.DOUBLE_ESCAPED.contains(cfg.name);
  }

  @Override
  public void toJson(ConfKey cfg, String value, NodeWriter parent)
  {
    // Text that is blank after unwrapping produces no field at all, rather than an empty one.
    Optional.of(value)
            .map(StringUtil::optionalLiteral2String)
            .filter(text -> !text.isBlank())
            .flatMap(new JMultiText()::toJson)
            .ifPresent(parent.field(cfg.name)::write);
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode node)
  {
    // Wrapping is needed because the aspect holds the literal form that toJson unwraps; nothing is
    // written when JMultiText yields no value.
    new JMultiText().toValue(node)
            .map(StringUtil::string2Literal) // wrap
            .ifPresent(text -> new ConfigMap(cfg.node).write(Map.of(cfg.name, text)));
  }
  
  private interface Key
  {
    List<String> DOUBLE_ESCAPED = List.of(Aspects.TEMPLATE, 
      Aspects.OUTER_BEAN, 
      Aspects.BEAN_CONFIG,
      Aspects.EVENT_BEAN_EVENT_ID_CONFIG,
      Aspects.EVENT_BEAN_CLASS,
      Aspects.EVENT_BEAN_CONFIG);
  }
}
