package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JIgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedStart;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.function.Consumer;

public class JProtectedStart implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    // Only ROLE_EXCEPTION on a ProtectedStart is handled (web pages carry no permissions). read and
    // write return null for other elements, so supports must be checked first.
    if (Aspects.ROLE_EXCEPTION.equals(cfg.name)
            && cfg.node instanceof ProtectedStart)
    {
      return true;
    }
    return false;
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode role)
  {
    // The element's current exception config is passed as a supplier for
    // JIgnoreableExceptionConfig to read.
    new JIgnoreableExceptionConfig(cfg.node)
            .config(() -> read(cfg.node))
            .toValue(role)
            .ifPresent(write(cfg.node));
  }

  @Override
  public void toJson(ConfKey cfg, String rawAspect, NodeWriter parent)
  {
    // The raw aspect string is ignored, and the value is read from the element's required
    // permissions.
    new JIgnoreableExceptionConfig(cfg.node)
            .toJson(read(cfg.node))
            .ifPresent(parent.field(cfg.name)::write);
  }

  private static IgnoreableExceptionConfig read(NodeElement node)
  {
    if (node instanceof ProtectedStart)
    {
      return ((ProtectedStart) node).getRequiredPermissions().exception();
    }
    return null;
  }

  /**
   * The permissions with the new exception are set back on the element as its new required
   * permissions.
   */
  private static Consumer<IgnoreableExceptionConfig> write(NodeElement node)
  {
    if (node instanceof ProtectedStart)
    {
      return ex -> {
        var start = ((ProtectedStart) node);
        var perms = start.getRequiredPermissions();
        start.setRequiredPermissions(perms.exception(ex));
      };
    }
    return null;
  }

}
