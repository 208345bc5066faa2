/*
 * Maps the responsibility aspect to and from a JSON text field named "responsible". Writing emits
 * the given string as is. Reading converts the JSON through JMultiText and stores the text in the
 * node's config map under the responsibility aspect name.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class JRoleAspect implements ConfigAspectSerializer {

  public static final String RESPONSIBLE = "responsible";

  @Override
  public boolean supports(ConfKey config) {
    // Matching is by name only, so any node type is accepted.
    if (!config.name.equals(Aspects.RESPONSIBILITY)
            && !config.name.equals(RESPONSIBLE)) {
      return false;
    }
    return true;
  }

  @Override
  public void toJson(ConfKey config, String value, NodeWriter parent) {
    // Blank values, null included, are skipped, so no empty "responsible" field is written.
    if (StringUtils.isBlank(value)) {
      return;
    }
    parent.setText(RESPONSIBLE, value);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode role) {
      new JMultiText().toValue(role)
              .ifPresent(text -> new ConfigMap(config.node).write(Map.of(Aspects.RESPONSIBILITY, text)));
  }
}
