/*
 * Parses a file's text with the JDK SAX parser into a tree of node builders that carry source
 * offsets, and records well-formedness errors with text ranges. SAX reports no positions for tags,
 * so the nested TreeBuilder keeps a cursor into the raw text. On each event it scans forward from
 * that cursor with TagScanner to find the markup that caused the event, so events must arrive in
 * document order. After a fatal error the remaining closing tags are scanned to close or record
 * elements. Errors of the latest call are kept for parseErrors(), and content() returns the last
 * text read.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.LineBreaks;
import ch.veltavan.ivy.dialog.jsf.config.xml.TextRanges;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocumentParser;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;
import ch.veltavan.util.io.resource.FileResource;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class JdkXmlDocumentParser implements XmlDocumentParser {

  /**
   * Message comes from the SAX exception; range covers the tag around the reported position, or is
   * null when the position could not be mapped.
   */
  public record XmlParseError(String message, TextRange range) {}

  /**
   * Replaced by an unmodifiable copy at the end of each parse, so readers never see the list while
   * it is still being filled.
   */
  private volatile List<XmlParseError> lastParseErrors = List.of();
  private String content;

  @Override
  public XmlDocument parse(FileResource file) {
    // The handler needs the full text because all offsets are recovered by scanning it, not from
    // SAX.
    content = read(file);
    var handler = new TreeBuilder(content);
    try {
      var factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      // Makes xmlns declarations arrive as ordinary attributes, which startElement reads to build
      // each element's namespace scope.
      factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
      // External entities and the external DTD are not fetched, so parsing depends only on the
      // file text.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      var parser = factory.newSAXParser();
      var reader = parser.getXMLReader();
      reader.setContentHandler(handler);
      reader.setErrorHandler(handler);
      // Registers the same handler for comment, CDATA and DOCTYPE events, which keep the cursor
      // aligned with the source.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      try (var in = new StringReader(content)) {
        reader.parse(new InputSource(in));
      }
    } catch (SAXParseException ex) {
      // A fatal error thrown out of parse has usually been passed to fatalError already; the
      // duplicate check keeps it from being listed twice.
      var parseError = toParseError(content, ex);
      if (isNewError(handler.errors, parseError)) {
        handler.errors.add(parseError);
      }
    } catch (Exception ex) {
      // Failures other than parse errors, such as parser configuration problems, are wrapped with
      // the file URI and propagate.
      throw new IllegalStateException("Failed to parse '%s' with the JDK XML parser".formatted(file.uri()), ex);
    }
    // Errors are published even after a failed parse, and the returned document holds whatever was
    // built up to the error plus recovery.
    lastParseErrors = List.copyOf(handler.errors);
    return new JdkXmlDocument(handler.document);
  }

  private static boolean isNewError(List<XmlParseError> recorded, XmlParseError candidate) {
    return recorded.stream().noneMatch(existing -> sameError(existing, candidate));
  }

  /**
   * Ranges are compared by start and end, not by TextRange equality; when either range is null,
   * both must be null for a match.
   */
  private static boolean sameError(XmlParseError existing, XmlParseError candidate) {
    if (existing.range() == null || candidate.range() == null) {
      return existing.range() == candidate.range()
          && Objects.equals(existing.message(), candidate.message());
    }
    return existing.range().start() == candidate.range().start()
        && existing.range().end() == candidate.range().end()
        && Objects.equals(existing.message(), candidate.message());
  }

  /**
   * Returns parse errors recorded during the most recent {@link #parse(FileResource)} call
   * (e.g. {@code "Element type X must be followed by a matching end tag"}).
   * Empty when the document was well-formed.
   *
   * @return parse errors of the last document
   */
  public List<XmlParseError> parseErrors() {
    return lastParseErrors;
  }

  public String content() {
    return content;
  }

  private static XmlParseError toParseError(String content, SAXParseException ex) {
    int offset = offsetOf(content, ex.getLineNumber(), ex.getColumnNumber());
    TextRange range = rangeOfTagAt(content, offset);
    return new XmlParseError(ex.getMessage(), range);
  }

  private static int offsetOf(String content, int line, int column) {
    if (line <= 0 || column <= 0) {
      return -1;
    }
    int[] lineStarts = LineBreaks.starts(content);
    if (line > lineStarts.length) {
      return -1;
    }
    int lineStart = lineStarts[line - 1];
    return Math.min(lineStart + column - 1, content.length());
  }

  /**
   * Searches backward from the offset for the nearest '<' and ends after its closing '>'. If no
   * '<' precedes it, a one-character range at the offset is used, or an empty one at the very end.
   */
  private static TextRange rangeOfTagAt(String content, int offset) {
    if (offset < 0 || offset > content.length()) {
      return null;
    }
    int lt = content.lastIndexOf('<', offset);
    if (lt < 0) {
      return TextRanges.of(offset, Math.min(offset + 1, content.length()));
    }
    int gt = TagScanner.findTagClose(content, lt);
    return TextRanges.of(lt, gt + 1);
  }

  private static String read(FileResource file) {
    try {
      return file.read().string();
    } catch (Exception ex) {
      throw new IllegalStateException("Failed to read '%s'".formatted(file.uri()), ex);
    }
  }

  /**
   * SAX handler that turns events into builders while keeping a cursor in step with the raw text;
   * one instance serves a single parse.
   */
  private static class TreeBuilder extends DefaultHandler2 {

    private final String content;
    private final XmlDocumentBuilder document;
    private final List<XmlParseError> errors = new ArrayList<>();
    /**
     * Head is the innermost open element; elements are attached as children of the head.
     */
    private final Deque<XmlElementBuilder> stack = new ArrayDeque<>();
    // Parallel to {@link #stack}: whether each open element was self-closing.
    // Set on {@code startElement} and read on {@code endElement}.
    private final Deque<Boolean> selfClosingElements = new ArrayDeque<>();
    /**
     * Bottom entry is an empty root scope; each element pushes its parent's scope plus its own
     * declarations.
     */
    private final Deque<Map<String, String>> namespaceScopes = new ArrayDeque<>();
    /**
     * Ensures the closing-tag recovery scan runs at most once per parse.
     */
    private boolean recoveredAfterFatalError;
    /**
     * Offset up to which the source has been matched to events; each handler moves it past the
     * markup it consumed.
     */
    private int cursor = 0;
    private final StringBuilder textBuffer = new StringBuilder();
    /**
     * -1 means no text is pending.
     */
    private int textStart = -1;

    TreeBuilder(String content) {
      this.content = content;
      this.document = new XmlDocumentBuilder(content.length());
      namespaceScopes.push(Map.of()); // root namespace scope
      // SAX reports no event for the XML declaration, so the cursor starts after it.
      if (content.startsWith("<?xml")) {
        // The first "?>" in the text ends the declaration, since the text starts with it.
        int declarationEnd = content.indexOf("?>");
        if (declarationEnd >= 0) {
          cursor = declarationEnd + 2;
        }
      }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      // Pending text is flushed first so its range ends at this tag's '<'.
      flushText();
      // Relies on the next '<' after the cursor being this start tag; comment, CDATA and DOCTYPE
      // handling move the cursor past their own markup to keep that true.
      int tagStart = content.indexOf('<', cursor); // position of '<' at the current cursor
      int tagEnd = TagScanner.findTagClose(content, tagStart); // position of '>' (handles quoted attrs)
      String tagText = content.substring(tagStart, tagEnd + 1);

      // Copied so declarations on this element do not leak into the parent's or siblings' scopes.
      var namespaceScope = new HashMap<>(namespaceScopes.peek());
      for (int i = 0; i < attributes.getLength(); i++) {
        String attrQName = attributes.getQName(i);
        if ("xmlns".equals(attrQName)) {
          namespaceScope.put("", attributes.getValue(i)); // default namespace
        } else if (attrQName.startsWith("xmlns:")) {
          namespaceScope.put(attrQName.substring("xmlns:".length()), attributes.getValue(i)); // prefixed namespace
        }
      }
      namespaceScopes.push(namespaceScope);

      String prefix = qName.contains(":") ? qName.substring(0, qName.indexOf(':')) : null;
      int[] nameRange = TagScanner.qNameRange(tagStart, qName);
      var element = new XmlElementBuilder(
          localName,
          prefix,
          uri.isEmpty() ? null : uri,
          TextRanges.of(nameRange[0], nameRange[1]), // qName start/end
          namespaceScope);
      element.startOffset(tagStart);
      element.endOffset(tagEnd + 1);
      // A tag is self-closing when the last non-whitespace character before '>' is '/'.
      element.closed(TagScanner.isSelfClosingTag(tagText));

      for (int i = 0; i < attributes.getLength(); i++) {
        String attrQName = attributes.getQName(i);
        String attrValue = attributes.getValue(i);
        int[] range = TagScanner.attributeValueRange(tagText, tagStart, attrQName);
        // An attribute whose value cannot be located in the tag text gets an empty range at offset
        // 0.
        TextRange valueRange = range == null ? TextRanges.of(0, 0) : TextRanges.of(range[0], range[1]);
        element.addAttribute(new XmlAttributeBuilder(attrQName, attrValue, valueRange));
      }

      attach(element);
      stack.push(element);
      // SAX fires endElement right after startElement for a self-closing tag, so the flag tells
      // endElement there is no separate end tag to consume.
      selfClosingElements.push(element.closed());

      cursor = tagEnd + 1; // position right after the '>' we just consumed
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      flushText();
      XmlElementBuilder current = stack.peek();
      // Read the self-closing flag pushed by startElement.
      boolean selfClosing = selfClosingElements.pop();

      // For a self-closing element the end offset was already set in startElement and the cursor
      // is not moved.
      if (selfClosing) {
        if (current != null) {
          current.closed(true);
        }
      } else {
        // Otherwise the next '<' is the end tag; the element's end offset becomes the position
        // after its '>'.
        int tagStart = content.indexOf('<', cursor);
        int tagEnd = TagScanner.findTagClose(content, tagStart);
        cursor = tagEnd + 1;
        if (current != null) {
          current.endOffset(cursor);
          current.closed(true);
        }
      }
      stack.pop();
      namespaceScopes.pop();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      // SAX may split one text run across several calls; they are merged into one buffer that
      // starts where the first call began.
      if (textStart < 0) {
        textStart = cursor;
      }
      textBuffer.append(ch, start, length);
    }

    @Override
    public void comment(char[] ch, int start, int length) {
      flushText();
      // The comment node spans from the '<' of "<!--" to just after "-->", or to the end of the
      // text if "-->" is missing.
      int commentStart = content.indexOf('<', cursor);
      int commentEnd = content.indexOf("-->", commentStart); // position of the closing '-->'
      cursor = commentEnd < 0 ? content.length() : commentEnd + 3;

      attach(new XmlCommentBuilder(new String(ch, start, length), commentStart, cursor));
    }

    private void flushText() {
      if (textBuffer.length() == 0) {
        return;
      }
      // Text ends at the next '<' after its start, which is the markup whose event triggered the
      // flush. Example: in "<a>hi</a>" the text spans 3 to 5.
      int textEnd = content.indexOf('<', textStart); // position of the next '<'
      if (textEnd < 0) {
        textEnd = content.length();
      }

      // Text outside any element is dropped, but the cursor still moves past it.
      if (!stack.isEmpty()) { // skip top-level text
        attach(new XmlTextBuilder(textBuffer.toString(), textStart, textEnd));
      }
      cursor = textEnd;

      textBuffer.setLength(0);
      textStart = -1;
    }

    /**
     * Nodes go to the innermost open element, or to the document roots when none is open.
     */
    private void attach(XmlNodeBuilder node) {
      if (stack.isEmpty()) {
        document.roots().add(node);
      } else {
        stack.peek().addChild(node);
      }
    }

    // Lexical Handler
    @Override
    public void startDTD(String name, String publicId, String systemId) {
      flushText();
      // The DOCTYPE is skipped up to its first '>' outside quotes so the next tag search starts
      // after it.
      int start = content.indexOf("<!DOCTYPE", cursor);
      if (start >= 0) {
        cursor = TagScanner.findTagClose(content, start) + 1;
      }
    }

    @Override
    public void endDTD() {
      // start and end are both covered by 'startDTD'
    }

    @Override
    public void startEntity(String name) {}

    @Override
    public void endEntity(String name) {}

    @Override
    public void startCDATA() {
      // Text before the CDATA section is flushed separately; the CDATA content then collects
      // through characters.
      flushText();
    }

    @Override
    public void endCDATA() {
      // The CDATA node's range covers the markers from "<![CDATA[" through "]]>"; the buffer is
      // cleared so the text is not flushed a second time.
      int cdataStart = content.indexOf("<![CDATA[", cursor);
      int cdataEnd = content.indexOf("]]>", cdataStart);
      cursor = cdataEnd < 0 ? content.length() : cdataEnd + 3;
      if (textBuffer.length() > 0 && !stack.isEmpty()) {
        attach(new XmlTextBuilder(textBuffer.toString(), cdataStart, cursor));
      }
      textBuffer.setLength(0);
      textStart = -1;
    }

    @Override
    public void error(SAXParseException ex) {
      // Recoverable errors are recorded and parsing goes on.
      errors.add(toParseError(content, ex));
    }

    @Override
    public void fatalError(SAXParseException ex) {
      errors.add(toParseError(content, ex));
      recoverMalformedClosingTags();
    }

    /**
     * Scans the remaining closing tags. If a tag's name is open at depth d, the d inner elements
     * end unclosed at this tag's '<' and the match closes after '>'. Example: open c, b, a with c
     * innermost and "</a>": c and b end unclosed, a is closed. Unmatched names become standalone
     * unclosed elements.
     */
    private void recoverMalformedClosingTags() {
      if (recoveredAfterFatalError) {
        return;
      }
      recoveredAfterFatalError = true;
      while (true) {
        int start = content.indexOf("</", cursor);
        if (start < 0) {
          return;
        }
        int end = TagScanner.findTagClose(content, start);
        String qName = closingQName(start, end);
        cursor = end + 1;
        // Closing tags with no name, such as "</>", are skipped.
        if (qName == null || qName.isEmpty()) {
          continue;
        }
        int openDepth = depthToOpenElement(qName);
        if (openDepth < 0) {
          attachUnexpectedClosingTag(start, end, qName);
          continue;
        }
        for (int i = 0; i < openDepth; i++) {
          XmlElementBuilder implicitlyClosed = popOpenElement();
          if (implicitlyClosed != null) {
            implicitlyClosed.endOffset(start);
            implicitlyClosed.closed(false);
          }
        }
        XmlElementBuilder matching = popOpenElement();
        if (matching != null) {
          matching.endOffset(end + 1);
          matching.closed(true);
        }
      }
    }

    private String closingQName(int start, int end) {
      int nameStart = start + 2;
      int i = nameStart;
      while (i < end) {
        char c = content.charAt(i);
        if (Character.isWhitespace(c) || c == '>') {
          break;
        }
        i++;
      }
      return nameStart >= i ? null : content.substring(nameStart, i);
    }

    /**
     * Depth counts from the innermost element, so it is the number of open elements above the
     * match.
     */
    private int depthToOpenElement(String qName) {
      int depth = 0;
      for (XmlElementBuilder open : stack) {
        if (qName.equals(open.qualifiedName())) {
          return depth;
        }
        depth++;
      }
      return -1;
    }

    /**
     * Namespace is resolved from the innermost open scope, and the default namespace is used when
     * there is no prefix.
     */
    private void attachUnexpectedClosingTag(int start, int end, String qName) {
      String prefix = qName.contains(":") ? qName.substring(0, qName.indexOf(':')) : null;
      String localName = prefix == null ? qName : qName.substring(qName.indexOf(':') + 1);
      Map<String, String> namespaceScope = new HashMap<>(namespaceScopes.peek());
      String namespaceUri = namespaceScope.get(prefix == null ? "" : prefix);
      int nameStart = start + 2;
      var element = new XmlElementBuilder(
          localName,
          prefix,
          namespaceUri,
          TextRanges.of(nameStart, nameStart + qName.length()),
          namespaceScope);
      element.startOffset(start);
      element.endOffset(end + 1);
      element.closed(false);
      attach(element);
    }

    private XmlElementBuilder popOpenElement() {
      XmlElementBuilder element = stack.poll();
      if (element == null) {
        return null;
      }
      selfClosingElements.poll();
      // The root scope is never popped, so later scope lookups always find a map.
      if (namespaceScopes.size() > 1) {
        namespaceScopes.poll();
      }
      return element;
    }
  }
}
