/*
 * Accepts any aspect and copies its raw text into JSON under the aspect's own name. It reads text
 * back through JMultiText into the element's ConfigMap.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Any aspect in plain text.
 */
public class JTextAspect implements ConfigAspectSerializer {

  static final JsonNodeFactory j = JsonNodeFactory.instance;

  @Override
  public boolean supports(ConfKey config) {
    // Matches every key, whatever element type or aspect name it holds.
    return true;
  }

  @Override
  public void toJson(ConfKey config, String value, NodeWriter parent) {
    // Blank values (null, empty or whitespace only) produce no field at all.
    if (StringUtils.isBlank(value)) {
      return;
    }
    parent.setText(config.name, value);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode json) {
    // Nothing is written to the ConfigMap when JMultiText yields no text.
    new JMultiText().toValue(json)
      .ifPresent(text -> new ConfigMap(config.node)
      .write(Map.of(config.name, text)));
  }
}
