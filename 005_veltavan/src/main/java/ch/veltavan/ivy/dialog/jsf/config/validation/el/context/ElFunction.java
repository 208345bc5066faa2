package ch.veltavan.ivy.dialog.jsf.config.validation.el.context;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespace;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElArtifact;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import java.util.List;

/**
 * A function callable from EL as prefix:localName, e.g. fn:length. The prefix is the one the
 * namespace is bound to in the view; it is null as long as the function is not bound.
 */
public record ElFunction(Namespace namespace, String prefix, String localName, ElType returnType,
        List<ElType.ElParam> parameters, boolean deprecated, Markdown documentation) implements ElArtifact {

  /**
   * The name written in EL: prefix:localName, or the local name alone while no prefix is bound.
   */
  @Override
  public String name() {
    return prefix == null ? localName : prefix + ":" + localName;
  }
}
