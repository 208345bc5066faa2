/*
 * Reports a warning for attribute values whose EL expression does not begin with a known root.
 * doDiagnostics walks every node from each document root, depth first. For each attribute it
 * checks only the first EL expression found by ElExtractor. Expressions beginning with ivy., data.
 * or logic. pass; any other expression gets a warning that spans just the expression text inside
 * the value.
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
import org.eclipse.lemminx.extensions.contentmodel.settings.XMLValidationSettings;
import org.eclipse.lemminx.services.extensions.diagnostics.IDiagnosticsParticipant;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class ElDiagnosticsParticipant implements IDiagnosticsParticipant {

  @Override
  public void doDiagnostics(DOMDocument xmlDocument, List<Diagnostic> diagnostics,
      XMLValidationSettings validationSettings, CancelChecker cancelChecker) {
    for (var root : xmlDocument.getRoots()) {
      validateNode(root, xmlDocument, diagnostics);
    }
  }

  private void validateNode(DOMNode node, DOMDocument xmlDocument, List<Diagnostic> diagnostics) {
    if (node.hasAttributes()) {
      for (DOMAttr attr : node.getAttributeNodes()) {
        validateAttribute(attr, xmlDocument, diagnostics);
      }
    }
    // Recursing into the children reaches elements at any depth, so attributes of nested tags are
    // checked as well.
    for (DOMNode child : node.getChildren()) {
      validateNode(child, xmlDocument, diagnostics);
    }
  }

  private void validateAttribute(DOMAttr attr, DOMDocument xmlDocument,
      List<Diagnostic> diagnostics) {
    Optional<ElExtractor.ExtractedText> el = new ElExtractor(new TextWithPosition(attr.getValue())).extractFirst();
    if (el.isEmpty()) {
      return;
    }

    var first = el.get();
    // The dot is part of each prefix, so "#{data}" on its own is still reported, while
    // "#{data.name}" is not.
    if (List.of("ivy.", "data.", "logic.").stream()
        .anyMatch(i -> first.extracted().startsWith(i))) {
      return;
    }

    DOMRange valueRange = attr.getNodeAttrValue();
    // first.position() is relative to the attribute value, so it is added to the start offset of
    // the value's range to get a document offset. For example "#{foo}" produces the warning
    // "Unknown el expression: foo" over the three characters of foo.
    Position start = toPosition(xmlDocument, valueRange.getStart() + first.position());
    Position end = toPosition(xmlDocument,
        valueRange.getStart() + first.position() + first.extracted().length());
    diagnostics.add(new Diagnostic(new Range(start, end),
        "Unknown el expression: " + first.extracted(), DiagnosticSeverity.Warning,
        "XHTML Language Server"));
  }

  private static Position toPosition(DOMDocument document, int offset) {
    try {
      return document.positionAt(offset);
    } catch (BadLocationException ex) {
      return new Position(0, 0);
    }
  }

}
