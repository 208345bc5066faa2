/*
 * Converts HTML help text to markdown for LSP markup content. The fragment is parsed with jsoup
 * and walked recursively from the body: append picks the output by tag name, and wrap and
 * appendChildren recurse into child nodes. All output goes into one shared StringBuilder. Block
 * elements are padded with blank lines, and the excess blank lines are collapsed at the end.
 */
package ch.veltavan.ivy.scripting.lsp.completion;

import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.IHelpTextProvider;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Turns the HTML help text of a script artefact into markdown content for hovers, completion items
 * and signatures.
 */
public class HtmlToMarkupContentConverter {

  /**
   * The same instance is returned for every empty case.
   */
  public static final MarkupContent EMPTY_MARKDOWN = new MarkupContent(MarkupKind.MARKDOWN, "");

  /**
   * Empty markdown when there is no artefact, no help text provider (none is set outside the
   * designer) or no help text.
   */
  public static MarkupContent createMarkupContent(IHelpTextProvider artefact,
          IConfigurableHelpTextProvider helpTextProvider) {
    if (artefact == null || helpTextProvider == null) {
      return EMPTY_MARKDOWN;
    }
    String html = artefact.getHelpText(helpTextProvider);
    // isBlank also treats null, empty and whitespace-only help text as absent.
    if (StringUtils.isBlank(html)) {
      return EMPTY_MARKDOWN;
    }
    return new MarkupContent(MarkupKind.MARKDOWN, toMarkdown(html));
  }

  static String toMarkdown(String html) {
    var markdown = new StringBuilder();
    // The body element itself takes the default branch, so only its children produce output.
    append(Jsoup.parseBodyFragment(html).body(), markdown);
    // Blocks add "\n\n" on both sides, so adjacent blocks stack up newlines, e.g.
    // "<p>a</p><p>b</p>" yields "\n\na\n\n\n\nb\n\n"; collapsing runs of three or more and
    // stripping gives "a\n\nb".
    return markdown.toString().replaceAll("\n{3,}", "\n\n").strip();
  }

  private static void append(Node node, StringBuilder markdown) {
    if (node instanceof TextNode text) {
      markdown.append(text.text());
      return;
    }
    // Comments and other non-element, non-text nodes produce no output.
    if (!(node instanceof Element element)) {
      return;
    }
    switch (element.normalName()) {
      // Two trailing spaces before the newline make a markdown hard line break.
      case "br" -> markdown.append("  \n");
      case "b", "strong" -> wrap(element, markdown, "**");
      case "i", "em" -> wrap(element, markdown, "*");
      // element.text() flattens nested tags, so markup inside code is kept only as plain text.
      case "code", "tt" -> markdown.append('`').append(element.text()).append('`');
      // wholeText keeps the original line breaks and spacing of the preformatted block.
      case "pre" -> markdown.append("\n```\n").append(element.wholeText()).append("\n```\n");
      case "a" -> {
        String href = element.attr("href");
        if (href.isEmpty()) {
          appendChildren(element, markdown);
        } else {
          markdown.append('[').append(element.text()).append("](").append(href).append(')');
        }
      }
      case "li" -> {
        // Items of ordered lists also get a dash, so numbering is not kept.
        markdown.append("\n- ");
        appendChildren(element, markdown);
      }
      case "p", "div", "ul", "ol", "dl", "table", "tr" -> {
        markdown.append("\n\n");
        appendChildren(element, markdown);
        markdown.append("\n\n");
      }
      case "dt", "dd", "h1", "h2", "h3", "h4", "h5", "h6" -> {
        markdown.append("\n\n");
        // Headings and terms become bold paragraphs rather than markdown headings; definitions
        // stay plain.
        if (element.normalName().startsWith("h") || element.normalName().equals("dt")) {
          wrap(element, markdown, "**");
        } else {
          appendChildren(element, markdown);
        }
        markdown.append("\n\n");
      }
      // Unknown tags such as span or td are transparent: only their content is emitted.
      default -> appendChildren(element, markdown);
    }
  }

  private static void wrap(Element element, StringBuilder markdown, String marker) {
    markdown.append(marker);
    appendChildren(element, markdown);
    markdown.append(marker);
  }

  private static void appendChildren(Element element, StringBuilder markdown) {
    for (Node child : element.childNodes()) {
      append(child, markdown);
    }
  }
}
