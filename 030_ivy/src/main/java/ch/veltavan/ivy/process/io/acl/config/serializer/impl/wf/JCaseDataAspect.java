/*
 * Serializes the case configuration of a CaseModifier node to and from a JSON field named "case".
 * It reads that configuration from the node and writes it back to the node. supports checks both
 * node type and config name, so toJson and fromJson can cast the node without checking it again.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.wf.JCaseConfig;
import ch.veltavan.ivy.process.model.element.CaseModifier;

import com.fasterxml.jackson.databind.JsonNode;

public class JCaseDataAspect implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
    if (config.node instanceof CaseModifier &&
            (config.name.equals(Aspects.CASE_DATA)
            || config.name.equals(Key.CAZE))) {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey config, String jConfig, NodeWriter parent) {
    // When the converter returns an empty Optional, nothing is written to the parent, so no "case"
    // field appears.
    new JCaseConfig().canControlBusinessCaseAttach(config.node)
    .toJson(modifier(config).getCaseConfig())
            .ifPresent(parent.field(Key.CAZE)::write);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode json) {
    // When parsing yields no value, the node keeps its current case config.
    new JCaseConfig().toValue(json)
            .ifPresent(modifier(config)::setCaseConfig);
  }

  private static CaseModifier modifier(ConfKey config) {
    return (CaseModifier) config.node;
  }

  public interface Key {

    String CAZE = "case";
  }

}
