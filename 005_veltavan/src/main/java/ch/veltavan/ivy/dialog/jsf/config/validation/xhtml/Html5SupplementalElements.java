package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import java.util.Set;

/**
 * HTML elements that views may use in the XHTML namespace although the XHTML schema does not
 * declare them all, and the roots of foreign content (SVG, MathML) whose inner elements belong
 * to other vocabularies.
 */
public final class Html5SupplementalElements {

  private Html5SupplementalElements() {}

  public static final Set<String> FOREIGN_CONTENT_ROOTS = Set.of("svg", "math");

  public static final Set<String> ELEMENTS = Set.of(
          "a", "abbr", "address", "area", "article", "aside", "audio", "b", "base", "bdi", "bdo",
          "blockquote", "body", "br", "button", "canvas", "caption", "cite", "code", "col", "colgroup",
          "data", "datalist", "dd", "del", "details", "dfn", "dialog", "div", "dl", "dt", "em", "embed",
          "fieldset", "figcaption", "figure", "footer", "form", "h1", "h2", "h3", "h4", "h5", "h6", "head",
          "header", "hgroup", "hr", "html", "i", "iframe", "img", "input", "ins", "kbd", "label", "legend",
          "li", "link", "main", "map", "mark", "menu", "meta", "meter", "nav", "noscript", "object", "ol",
          "optgroup", "option", "output", "p", "param", "picture", "pre", "progress", "q", "rp", "rt",
          "ruby", "s", "samp", "script", "search", "section", "select", "slot", "small", "source", "span",
          "strong", "style", "sub", "summary", "sup", "table", "tbody", "td", "template", "textarea",
          "tfoot", "th", "thead", "time", "title", "tr", "track", "u", "ul", "var", "video", "wbr",
          "svg", "math");
}
