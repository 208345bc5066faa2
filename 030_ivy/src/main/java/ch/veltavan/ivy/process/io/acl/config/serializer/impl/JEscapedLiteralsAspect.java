/*
 * Handles the out-links aspect, a sequence of escaped literals. toJson splits it into strings and
 * writes them as a JSON array of JMultiText values. fromJson collects the array back into strings
 * and joins them into one literal sequence.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.ConfigMap;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.util.StringUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class JEscapedLiteralsAspect implements ConfigAspectSerializer
{

  @Override
  public boolean supports(ConfKey cfg)
  {
    return Aspects.OUT_LINKS.equals(cfg.name);
  }

  @Override
  public void toJson(ConfKey cfg, String value, NodeWriter parent)
  {
    List<String> jLinks = StringUtil.literalSequence2StringVector(value);
    var links = new ArrayWriter();
    // Entries for which JMultiText yields no value are dropped, and the rest keep their order.
    jLinks.stream().map(new JMultiText()::toJson).filter(Optional::isPresent).map(Optional::get).forEachOrdered(links::add);
    links.getJson().ifPresent(parent.field(cfg.name)::write);
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode jLinks)
  {
    List<String> links = JArray.asList(jLinks, new JMultiText()::toValue);
    // An empty list writes nothing, so the element's current links stay rather than being cleared.
    if (!links.isEmpty()) {
      String aspectVal = StringUtil.stringVector2LiteralSequence(links);
      Optional.ofNullable(aspectVal).ifPresent(text -> new ConfigMap(cfg.node).write(Map.of(cfg.name, text)));
    }
  }
}
