// Stand-in for org.eclipse.lemminx.dom.DOMDocument of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.dom;

import java.util.List;

import org.eclipse.lemminx.commons.BadLocationException;
import org.eclipse.lemminx.commons.TextDocument;
import org.eclipse.lsp4j.Position;

/** The parsed document: its root nodes and its text. */
public class DOMDocument extends DOMNode
{
  private final TextDocument textDocument;

  DOMDocument(TextDocument textDocument)
  {
    super(0, textDocument.getText().length());
    this.textDocument = textDocument;
  }

  public List<DOMNode> getRoots()
  {
    return children;
  }

  public TextDocument getTextDocument()
  {
    return textDocument;
  }

  public String getText()
  {
    return textDocument.getText();
  }

  public String getDocumentURI()
  {
    return textDocument.getUri();
  }

  public String getBaseURI()
  {
    return textDocument.getUri();
  }

  public Position positionAt(int offset) throws BadLocationException
  {
    return textDocument.positionAt(offset);
  }

  public int offsetAt(Position position) throws BadLocationException
  {
    return textDocument.offsetAt(position);
  }

  /** The innermost element that covers the offset, or the document itself. */
  public DOMNode findNodeAt(int offset)
  {
    DOMNode node = this;
    boolean found = true;
    while (found)
    {
      found = false;
      for (DOMNode child : node.children)
      {
        if (child.start < offset && offset <= child.end)
        {
          node = child;
          found = true;
          break;
        }
      }
    }
    return node;
  }
}
