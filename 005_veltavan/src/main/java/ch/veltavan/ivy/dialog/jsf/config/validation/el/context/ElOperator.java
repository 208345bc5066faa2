/*
 * Describes one EL operator by its name, the single argument type it accepts, its result type,
 * whether it takes one operand, and its documentation, which a second constructor accepts as plain
 * text.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElArtifact;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

/**
 * An EL operator that can only be applied on a well-known types.
 */
public record ElOperator(String name,
                         ElType argType, ElType returnType,
                         boolean unary, Markdown documentation)
        implements ElArtifact {

  /**
   * Lets callers pass documentation as a raw string instead of building the Markdown wrapper
   * themselves.
   */
  public ElOperator(String name,
                    ElType argType, ElType returnType,
                    boolean unary, String documentation) {
    // Wraps the text in Markdown and delegates to the canonical constructor.
    this(name, argType, returnType, unary, new Markdown(documentation));
  }

}
