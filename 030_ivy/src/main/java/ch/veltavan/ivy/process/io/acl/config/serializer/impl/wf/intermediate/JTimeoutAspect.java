/*
 * Serializes the timeout setting of wait and third-party wait events under the intermediate event
 * timeout aspect name. The JSON shape is delegated to JIntermediateEventTimeout, with the event
 * node as owner. read and write pick the getter or setter that matches the node's type, and
 * supports admits only those two types. The incoming string value is ignored; the timeout always
 * comes from the node.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf.intermediate;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.function.Consumer;

public class JTimeoutAspect implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
    if (!config.name.equals(Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG)) {
      return false;
    }
    if (config.node instanceof WaitEvent || config.node instanceof ThirdPartyWaitEvent) {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey config, String value, NodeWriter parent) {
    // The JSON field uses the aspect name itself as its key.
    new JIntermediateEventTimeout(config.node)
            .toJson(read(config.node))
            .ifPresent(parent.field(Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG)::write);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode json) {
    // Only a parsed timeout is set; unparseable input leaves the node's timeout unchanged.
    new JIntermediateEventTimeout(config.node)
            .toValue(json)
            .ifPresent(write(config.node));
  }

  private IntermediateEventTimeout read(NodeElement node) {
    if (node instanceof WaitEvent) {
      return ((WaitEvent) node).getTimeout();
    }
    if (node instanceof ThirdPartyWaitEvent) {
      return ((ThirdPartyWaitEvent) node).getTimeout();
    }
    // For other node types this null reaches JIntermediateEventTimeout.toJson, which then returns
    // empty.
    return null;
  }

  private Consumer<IntermediateEventTimeout> write(NodeElement node) {
    if (node instanceof WaitEvent) {
      return ((WaitEvent) node)::setTimeout;
    }
    if (node instanceof ThirdPartyWaitEvent) {
      return ((ThirdPartyWaitEvent) node)::setTimeout;
    }
    return null;
  }

}
