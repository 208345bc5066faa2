/*
 * Re-renders one XHTML node in the web view. updateWebview converts the node's JSF source with
 * DocumentConverter, builds matching nodes in the page document with DOMGenerator, and swaps them
 * in for the node's current HTML node. canExecute requires that HTML node to have a parent,
 * because replaceChild is called on it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node;

import ch.veltavan.ivy.designer.webeditor.converter.DOMGenerator;
import ch.veltavan.ivy.designer.webeditor.converter.DocumentConverter;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;

import org.w3c.dom.Node;

public class ReconvertCommand extends AbstractUpdateNodesCommand {
	private XHTMLNode fTargetNode;
	
	public ReconvertCommand(PrimefacesScriptInvoker primefacesScriptInvoker, CommandInput commandInput) {
		super(primefacesScriptInvoker);
		fTargetNode = commandInput.getXHTMLReferNode();
	}

	@Override
	protected XHTMLNode updateWebview() {
		Node convertedNode = doConvertSourceNode(fTargetNode);
		// A null conversion leaves the page as it is, but a node is still returned for
		// post-processing.
		if (convertedNode != null) {
			replaceElementInGraphicalEditor(fTargetNode, convertedNode);
		}
		// A composite parent is returned instead of the node, which widens the script run and
		// decoration in execute to the parent.
		if (fTargetNode.getParent() instanceof XHTMLCompositeNode) {
			return fTargetNode.getParent();
		}
		return fTargetNode;
	}
	
	@Override
	public boolean canExecute() {
		if (fTargetNode != null 
				&& fTargetNode.getHTMLNode() != null 
				&& fTargetNode.getHTMLNode().getParentNode() != null) {
			return true;
		}
		return false;
	}

	private void replaceElementInGraphicalEditor(XHTMLNode xNode, Node convertedNode) {
		Node oldHtmlNode = xNode.getHTMLNode();

		DOMGenerator generator = DOMGenerator.newInstance(oldHtmlNode.getOwnerDocument());
		Node generatedNode = generator.generate(convertedNode);

		oldHtmlNode.getParentNode().replaceChild(generatedNode, oldHtmlNode);
	}

	private Node doConvertSourceNode(XHTMLNode xNode) {
		DocumentConverter converter = new DocumentConverter(xNode.getJSFNode().getOwnerDocument());
		return converter.previewConvert(converter.preConvertDocument(xNode));
	}

	/**
	 * Commands for the same target node are equal, and hashCode follows the same rule, so a set
	 * holds one such command per node.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ReconvertCommand && fTargetNode != null) {
			return fTargetNode.equals(((ReconvertCommand) obj).fTargetNode);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		if (fTargetNode != null) {
			return fTargetNode.hashCode();
		}
		return super.hashCode();
	}
}
