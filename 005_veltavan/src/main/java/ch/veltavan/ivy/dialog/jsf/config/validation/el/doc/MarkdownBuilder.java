/*
 * Builds Markdown documentation text by chaining calls, since each append method returns the same
 * builder; toMarkdown wraps the accumulated text, which Markdown then trims. Block appends (title,
 * fields, documentation, text) first add a blank line, except when nothing has been written yet,
 * so the output never starts with newlines. appendCode instead continues the current line.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.doc;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class MarkdownBuilder {

  private static final String NEW_LINE = "\n";
  private final StringBuilder builder = new StringBuilder();

  MarkdownBuilder() {}

  public Markdown toMarkdown() {
    return new Markdown(builder.toString());
  }

  public MarkdownBuilder appendTitle(String title) {
    return appendNewLines()
        .append("### ").append(title);
  }

  public MarkdownBuilder appendId(String name) {
    return appendField("Id", name);
  }

  public MarkdownBuilder appendName(String name) {
    return appendField("Name", name);
  }

  public MarkdownBuilder appendType(ElType type) {
    // A null type is shown as "?" instead of failing, unlike appendOwner, which skips a null owner
    // entirely.
    String fqn = type == null ? "?" : type.name().fullQualifiedName();
    return appendType(fqn);
  }

  public MarkdownBuilder appendType(String name) {
    return appendField("Type", name);
  }

  public MarkdownBuilder appendOwner(ElType owner) {
    if (owner == null) {
      return this;
    }
    return appendField("Owner Type", owner.name().fullQualifiedName());
  }

  /**
   * Uses simple type names, e.g. name "get", one parameter "key" of type String, returning Boolean
   * gives "get(String key) : Boolean"; no parameters gives "get() : Boolean". params, each param
   * type and returnType must be non-null.
   */
  public MarkdownBuilder appendSignature(String name, List<ElType.ElParam> params, ElType returnType) {
    var args = params.stream()
            .map(param -> param.type().name().simpleName() + " " + param.name())
            .collect(Collectors.joining(", ", "(", ")"));
    var signature = name + args + " : " + returnType.name().simpleName();
    return appendField("Signature", signature);
  }

  public MarkdownBuilder appendValue(Object value) {
    return appendField("Value", Objects.toString(value));
  }

  public MarkdownBuilder appendField(String field, String value) {
    return appendNewLines()
            .append("**").append(field).append("** ").append(value);
  }

  public MarkdownBuilder appendDocumentation(Markdown doc) {
    // Empty documentation adds nothing, not even the blank-line separator.
    if (doc.isEmpty()) {
      return this;
    }
    return appendNewLines()
        .append(doc.content());
  }

  public MarkdownBuilder appendText(String doc) {
    return appendNewLines().append(doc);
  }

  /**
   * Adds no separator, so the inline code joins directly onto whatever was written last.
   */
  public MarkdownBuilder appendCode(String code) {
    return append("`").append(code).append("`");
  }

  public MarkdownBuilder appendDialog(String dialog) {
    return appendField("Dialog", dialog);
  }

  /**
   * Two newlines make a Markdown paragraph break, e.g. appendId("a").appendName("b") yields
   * "**Id** a\n\n**Name** b".
   */
  private MarkdownBuilder appendNewLines() {
    if (!builder.isEmpty()) {
      return append(NEW_LINE).append(NEW_LINE);
    }
    return this;
  }

  private MarkdownBuilder append(String str) {
    this.builder.append(str);
    return this;
  }
}
