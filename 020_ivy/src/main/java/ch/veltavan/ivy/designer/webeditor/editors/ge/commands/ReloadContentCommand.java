/*
 * Regenerates the entire web view document from an XHTMLNode root. updateWebview converts the
 * root's JSF tree into a preview node, builds HTML nodes for it with DOMGenerator, and swaps them
 * in for the web engine document's children. canExecute gates execution on the root having a JSF
 * node and on the invoker's engine holding a document.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.commands;

import ch.veltavan.ivy.designer.webeditor.converter.DOMGenerator;
import ch.veltavan.ivy.designer.webeditor.converter.DocumentConverter;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.AbstractUpdateNodesCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ReloadContentCommand extends AbstractUpdateNodesCommand
{

  private PrimefacesScriptInvoker fPrimefacesScriptInvoker;
  private XHTMLNode fRootNode;

  public ReloadContentCommand(XHTMLNode root, PrimefacesScriptInvoker scriptInvoker)
  {
    super(scriptInvoker);
    this.fRootNode = root;
    this.fPrimefacesScriptInvoker = scriptInvoker;
  }

  @Override
  protected XHTMLNode updateWebview()
  {
    Document jsfDocument = getSourceDocument();
    DocumentConverter converter = new DocumentConverter(jsfDocument);
    // Runs preConvertDocument on the root first and then previewConvert on the result. A null
    // result skips the swap and leaves the current web view as it is.
    Node convertedNode = converter.previewConvert(converter.preConvertDocument(fRootNode));
    if (convertedNode != null)
    {
      Document htmlDocument = fPrimefacesScriptInvoker.getWebEngine().getDocument();
      DOMGenerator generator = DOMGenerator.newInstance(htmlDocument);
      Node convertedHTMLNode = generator.generate(convertedNode);
      // The old children are cleared before appending, so the document holds only the newly
      // generated node.
      DOMHelper.removeNodeChildren(htmlDocument);
      htmlDocument.appendChild(convertedHTMLNode);
    }

    // The root is returned as the updated node whether or not the view was replaced.
    return fRootNode;
  }

  private Document getSourceDocument()
  {
    Node jsfNode = fRootNode.getJSFNode();
    // The root's JSF node may be the Document itself or a node inside one, and both cases yield
    // the owning Document.
    return (jsfNode instanceof Document) ? (Document) jsfNode : jsfNode.getOwnerDocument();
  }

  @Override
  public boolean canExecute()
  {
    // Both a JSF node on the root and a loaded web engine document are required, because
    // updateWebview reads from the first and writes into the second.
    if (fRootNode != null && fRootNode.getJSFNode() != null)
    {
      if (fPrimefacesScriptInvoker != null && fPrimefacesScriptInvoker.getWebEngine().getDocument() != null)
      {
        return true;
      }
      return false;
    }
    return false;
  }
}
