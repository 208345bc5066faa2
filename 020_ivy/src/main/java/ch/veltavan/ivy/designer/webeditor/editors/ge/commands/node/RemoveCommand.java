package ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.utils.ModelManagerQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Removes the given source nodes from the parent model node and deletes their rendered HTML.
 */
public class RemoveCommand extends AbstractUpdateNodesCommand {
	private static final String COMPOSITION_PLACEHOLDER_TAG_NAME = "CompositionPlaceholder";//$NON-NLS-1$
	private List<Node> fRemovedNodes;
	private XHTMLNode fParentNode;
	private int fRemovedNodesPosition;
	private Node fRemovedNodesParent;
	
	/**
	 * Reflects only the last removal done through removeFromParent. It stays 0 or null if every
	 * removal went through a placeholder or found nothing.
	 */
	public int getRemovedNodesPosition() {
		return fRemovedNodesPosition;
	}
	
	public Node getRemovedNodesParent() {
		return fRemovedNodesParent;
	}
	
	public RemoveCommand(PrimefacesScriptInvoker primefacesScriptInvoker, CommandInput commandInput) {
		super(primefacesScriptInvoker);
		this.fParentNode = commandInput.getXHTMLReferNode();
		this.fRemovedNodes = commandInput.getChangedNode();
	}
	
	@Override
	protected XHTMLNode updateWebview() {
		// Remove all elements from the children list
		for (Node oldNode : fRemovedNodes) {
			removeChild(oldNode);
		}
		return fParentNode;
	}

	private void removeChild(Node oldNode) {
		// Only direct children of the parent are searched. Nodes without a match are skipped
		// silently.
		XHTMLNode foundNode = findMappedNode(oldNode);
		if (foundNode == null) {//nothing to remove
			return;
		}
		// The model child is removed before its HTML. The "last child" check in
		// removeChildInCompositionContainer relies on this count already excluding the node.
		fParentNode.removeChild(foundNode);
		
		removeHTMLNodes(foundNode);		
	}

	private void removeHTMLNodes(XHTMLNode xhtmlNode) {
		// Get the html nodes rendered for the removed node
		List<Node> htmlChildren =  ModelManagerQuery.getHTMLNodes(xhtmlNode);
		if (CollectionUtils.isEmpty(htmlChildren)) {
			return;
		}
		
		List<Node> htmlParent =  ModelManagerQuery.getHTMLNodes(fParentNode);
		// The parent renders no HTML of its own, which is the composition case. Its children sit
		// directly in the surrounding HTML.
		if (htmlParent.isEmpty()) {
			for (Node child : htmlChildren) {
				// Only the first HTML node of the last child becomes the placeholder, the rest are removed.
				if (fParentNode.getChildren().size() == 0 && child != htmlChildren.get(0)) {
					removeChildInNormalContainer(child);
					continue;
				}
				removeChildInCompositionContainer(child);				
			}
		} else {			
			for (Node child : htmlChildren) {
				removeChildInNormalContainer(child);
			}			
		}
	}

	private XHTMLNode findMappedNode(Node oldNode) {
		// Find a same node
		for (Object child : fParentNode.getChildren()) {
			XHTMLNode xChildNode = (XHTMLNode) child;
			if (DOMHelper.isSameNode(xChildNode.getJSFNode(), oldNode)) {
				return xChildNode;
			}
		}
		return null;
	}
	
	private void removeChildInNormalContainer(Node htmlChild) {
		if (htmlChild == null) {
			return;
		}
		Node parentNode = htmlChild.getParentNode();
		if (parentNode != null) {
			removeFromParent(htmlChild, parentNode);
		}
	}

	private void removeChildInCompositionContainer(Node htmlChild) {
		if (htmlChild == null) {
			return;
		}
		Node parentNode = htmlChild.getParentNode();
		// The last child is replaced by a placeholder instead of being removed, so the composition
		// keeps a marker carrying its tag id.
		if (fParentNode.getChildren().size() == 0) {// The last child of the composition
			removeLastChildInCompositionContainer(htmlChild, parentNode);
		} else {
			removeFromParent(htmlChild, parentNode);
		}
	}
 
	private void removeLastChildInCompositionContainer(Node htmlChild, Node parentNode) {
		Document document = htmlChild.getOwnerDocument();
		// A node with no owner document is left in place.
		if (document != null) {
			Node htmlNode = generatePlaceholder(document);
			//replace the last child in the composition container
			//to avoid the empty composition container.
			parentNode.replaceChild(htmlNode, htmlChild);
		}
	}
	
	private Node generatePlaceholder(Document htmlDocument) {
		// Generate a new html element (to set the parent) 
		//- The custom tag composition placeholder tells the converter
		//that this is the placeholder which does the same as the original xhtmlNode.
		Element placeHolder = htmlDocument.createElement(COMPOSITION_PLACEHOLDER_TAG_NAME);
		ConversionHelper.setTagId(placeHolder, fParentNode.getTagId());
		return placeHolder;
	}

	private void removeFromParent(Node htmlChild, Node parentNode) {
		fRemovedNodesParent = parentNode;
		fRemovedNodesPosition = GEModelQuery.getNodePosition(htmlChild, parentNode);
		DOMHelper.removeNodeFromParent(htmlChild, parentNode);
	}

	@Override
	public boolean canExecute() {
		if (fParentNode != null) {
			return true;
		}
		return false;
	}
	
	public List<Node> getRemovesNode() {
		return fRemovedNodes;
	}

}
