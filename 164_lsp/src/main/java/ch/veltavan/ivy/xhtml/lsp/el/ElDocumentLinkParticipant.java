/*
 * Turns the first EL expression in each attribute into a link to a JSON file next to the XHTML
 * file. The document is walked depth first from its roots, with one findLinks overload for nodes
 * and another for attributes. Expressions starting with logic. link to the process file and those
 * starting with data. link to the data file. The link spans only the expression text.
 */
package ch.veltavan.ivy.xhtml.lsp.el;

import ch.veltavan.ivy.scripting.expander.TextWithPosition;

import java.util.List;
import java.util.Optional;

import org.eclipse.lemminx.commons.BadLocationException;
import org.eclipse.lemminx.dom.DOMAttr;
import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.dom.DOMNode;
import org.eclipse.lemminx.dom.DOMRange;
import org.eclipse.lemminx.services.extensions.IDocumentLinkParticipant;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class ElDocumentLinkParticipant implements IDocumentLinkParticipant {

  @Override
  public void findDocumentLinks(DOMDocument document, List<DocumentLink> links) {
    for (var root : document.getRoots()) {
      findLinks(root, document, links);
    }
  }

  private void findLinks(DOMNode node, DOMDocument document, List<DocumentLink> links) {
    if (node.hasAttributes()) {
      for (DOMAttr attr : node.getAttributeNodes()) {
        findLinks(attr, document, links);
      }
    }
    for (DOMNode child : node.getChildren()) {
      findLinks(child, document, links);
    }
  }

  /**
   * Only the first EL expression of an attribute value is considered, and only its start decides
   * the target.
   */
  private void findLinks(DOMAttr attr, DOMDocument document, List<DocumentLink> links) {
    Optional<ElExtractor.ExtractedText> el = new ElExtractor(new TextWithPosition(attr.getValue())).extractFirst();
    if (el.isEmpty()) {
      return;
    }

    var first = el.get();
    // The two prefixes cannot both match, so a single attribute adds at most one link.
    if (first.extracted().startsWith("logic.")) {
      addLink(attr, first, document, links, "Process.p.json");
    }
    if (first.extracted().startsWith("data.")) {
      addLink(attr, first, document, links, "Data.d.json");
    }
  }

  private static void addLink(DOMAttr attr, ElExtractor.ExtractedText el, DOMDocument document,
      List<DocumentLink> links, String fileAppend) {
    DOMRange valueRange = attr.getNodeAttrValue();
    Position start = toPosition(document, valueRange.getStart() + el.position());
    Position end = toPosition(document, valueRange.getStart() + el.position() + el.extracted().length());
    String uri = document.getTextDocument().getUri();
    // The URI must contain ".xhtml". Everything before its last occurrence is kept and fileAppend
    // is added directly, so file:/p/Form.xhtml with Data.d.json becomes file:/p/FormData.d.json.
    uri = document.getTextDocument().getUri().substring(0, uri.lastIndexOf(".xhtml")) +  fileAppend;
    links.add(new DocumentLink(new Range(start, end), uri));
  }

  /**
   * An offset that cannot be mapped becomes position (0, 0), so the link is still added instead of
   * an exception being thrown.
   */
  private static Position toPosition(DOMDocument document, int offset) {
    try {
      return document.positionAt(offset);
    } catch (BadLocationException ex) {
      return new Position(0, 0);
    }
  }



}
