package ch.veltavan.ivy.designer.webeditor.editors.processors.remove;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.HTMLConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.SelectionDetectorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * 
 * This class is used to validate two adjacent nodes.
 */
public class AdjacentValidator {
	// Store the node just before caret
	private Node fStartNode;
	
	// Just after caret
	private Node fEndNode;
	
	/**
	 * Whether the node in caret and the node after caret are on the same line.
	 * 
	 * The result is cached to reuse later.
	 */
	private Boolean fSameLine;
	
	/**
	 * PF-Model Manager
	 */
	private XHTMLModelManager fModelManager;
	
	/**
	 * @param modelManager
	 * @param startNode
	 * @param endNode
	 */
	public AdjacentValidator(XHTMLModelManager modelManager, Node startNode, Node endNode) {
		super();
		this.fModelManager = modelManager;
		this.fStartNode = startNode;
		this.fEndNode = endNode;
	}
	
	/**
	 * Use this constructor when no model manager is needed.
	 * 
	 * @param startNode
	 * @param endNode
	 */
	public AdjacentValidator(Node startNode, Node endNode) {
		this(null, startNode, endNode);
	}
	
	/**
	 * The selection has BR tag or not.
	 * 
	 * @return
	 */
	public boolean hasBR() {
		if (SelectionDetectorUtil.isBRTag(fStartNode) 
				|| SelectionDetectorUtil.isBRTag(fEndNode)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Two cases:
	 * 1. Two nodes are inline 
	 * 2. End node is a text and have same line with start node
	 * 
	 * The result is cached to reduce the calculation time.
	 * 
	 * @return
	 */
	public boolean isSameLine() {
		// A null fSameLine means not yet computed. The nodes are set only in the constructor, so
		// the cached result stays valid for this instance.
		if (fSameLine == null) {
			checkSameLine();
		}
		
		return this.fSameLine;
	}
	
	/**
	 * Start node of GE contains hidden spaces in SE or not.
	 * 
	 * We have two cases:
	 * - If two nodes have same line: we need to check if start node ends with space and end node
	 * starts with space in SE, if it does mean that GE will trimmed them and the caret cursor will
	 * be ignore those spaces in GE.
	 * 
	 * - If two nodes have different line: we need to check if start node ends with space char or end
	 * node starts with space char in SE.
	 * 
	 * @return true if start node has hidden spaces which will be trimmed by GE.
	 */
	public boolean hasHiddenSpaces() {
		
		// Only the three-argument constructor provides a model manager; instances built with the
		// two-argument one throw here.
		if (fModelManager == null) {
			throw new IllegalArgumentException("Model Manager still is not setted");
		}
		
		Node seStartNode = fModelManager.getJSFNodeByHtmlNode(fStartNode);
		Node seEndNode = fModelManager.getJSFNodeByHtmlNode(fEndNode);
		
		// A node with no SE counterpart is treated as empty text and so adds no hidden space.
		String startNodeValue = (seStartNode != null) ? seStartNode.getNodeValue() : "";
		String endNodeValue = (seEndNode != null) ? seEndNode.getNodeValue() : "";
		
		if (isSameLine()) {
			
			return StringHelper.isEndedWithSpace(startNodeValue)
					&& StringHelper.isStartedWithSpace(endNodeValue);
			
		} else {
			return StringHelper.isEndedWithSpace(startNodeValue)
					|| StringHelper.isStartedWithSpace(endNodeValue);
		}
		
	}
	
	/**
	 * Two nodes have same line value will be one of following case:
	 * 
	 * 1. Same node: that's a text or any element node
	 * 2. Two nodes are in the same block.
	 */
	private void checkSameLine() {
		// A missing node on either side never counts as the same line; this also keeps null nodes
		// away from getPath.
		if (fStartNode == null || fEndNode == null) {
			fSameLine = Boolean.FALSE;
		} else {
			if (fStartNode.equals(fEndNode)) {
				// Same Node value
				fSameLine = Boolean.TRUE;
			} else if (hasBR()) {
				// If one of two nodes is <br/> tag,
				// It means the selection had a new line.
				fSameLine = Boolean.FALSE;
			} else {
				// If two nodes has a block display attribute in begin
				// and the ends of their ancestor paths
				// It means these nodes have not same line.
				fSameLine = !hasBlockDisplay();
			}
		}
	}
	
	/**
	 * Check last same parent in two nodes, if it has block display style.
	 * Means it has different line.
	 * 
	 * @return
	 */
	private Boolean hasBlockDisplay() {
		
		// Start from root node
		Iterator<Node> startPaths = getPath(fStartNode);
		Iterator<Node> endPaths = getPath(fEndNode);
		
		Node focusNodeAncestor = null;
		Node relatedNodeAncestor = null;
		
		// Both paths run root first and are walked in lockstep. The loop always runs at least
		// once, so neither ancestor is null afterwards.
		while (startPaths.hasNext() && endPaths.hasNext()) {
			focusNodeAncestor = startPaths.next();
			relatedNodeAncestor = endPaths.next();
			
			// If the ancestor is different, we get the latest same ancestor
			// Finish the searching
			if (!focusNodeAncestor.equals(relatedNodeAncestor)) {
				// After the break, the two ancestors are the first non-shared nodes on each path,
				// children of the last common ancestor. If one node is an ancestor of the other,
				// no break happens and both hold the same last shared node.
				break;
			}
		}
		
		// Finish! We have two ancestor which is two sibling nodes.
		// In GE model, if two ancestor paths to two startNode and endNode
		// have a block display before the two nodes which is not a common ancestor of two nodes
		// -> Means two nodes have different line.
		if (hasBlockDisplay(focusNodeAncestor, fStartNode)
				|| hasBlockDisplay(relatedNodeAncestor, fEndNode)) {
			// One of path is prior
			return true;
		}
		
		return false;
	}
	
	/**
	 * If the path to the leaf contains block display
	 * It means two nodes are in different line
	 * 
	 * @param ancestor
	 * @param leaf
	 * @return
	 */
	private boolean hasBlockDisplay(Node ancestor, Node leaf) {
		Node currentNode = leaf;
		// From leaf check to the parent of ancestor
		while (currentNode != null && !ancestor.equals(currentNode)) {
			if (isDisplayBlock(currentNode)) {
				return true;
			}
			currentNode = currentNode.getParentNode();
		}
		// Then check the ancestor block display after it
		return isDisplayBlock(ancestor);
	}
	
	/**
	 * Get path from root node to the provided node 
	 * @param node
	 * @return
	 */
	private Iterator<Node> getPath(Node node) {
		// Each parent is inserted at index 0, so the list reads [root, ..., parent, node]. The
		// node must not be null.
		List<Node> paths = new ArrayList<Node>();
		Node currentNode = node;
		paths.add(currentNode);
		
		while (currentNode.getParentNode() != null) {
			currentNode = currentNode.getParentNode();
			paths.add(0, currentNode);
		}
		
		return paths.iterator();
	}
	
	/**
	 * <code>true</code> if display property value is block (`block`, `inline-block`, etc)
	 * @param node
	 * @return
	 */
	private boolean isDisplayBlock(Node node) {
		String displayStyle = JSObjectOperator.getCSSDisplayValue(node);
		// Any display value in this set counts as block here, including ones such as inline-block.
		return HTMLConstants.CSS_DISPLAY_VALUES_KEEP_WHEN_EMPTY.contains(displayStyle);
	}
	
	/**
	 * @return the fStartNode
	 */
	public Node getStartNode() {
		return fStartNode;
	}
	
	/**
	 * @return the fEndNode
	 */
	public Node getEndNode() {
		return fEndNode;
	}
}
