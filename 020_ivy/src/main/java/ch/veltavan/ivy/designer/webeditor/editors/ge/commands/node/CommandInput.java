/*
 * Bundles what a node command reads: the XHTML reference node, the changed DOM nodes, an HTML
 * reference node and an index.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class CommandInput {
	private XHTMLNode fXHTMLReferNode;
	private List<Node> fChangedNodes;
	private Node fHTMLReferNode;
	private int fChangedIndexed;

	public CommandInput(XHTMLNode referNode, List<Node> changedNodes, Node htmlReferNode, int changedIndexed) {
		this.fXHTMLReferNode = referNode;
		this.fChangedNodes = changedNodes;
		this.fHTMLReferNode = htmlReferNode;
		this.fChangedIndexed = changedIndexed;
	}
	
	/**
	 * Starts with an empty mutable list; both shorter constructors leave the HTML reference node
	 * null and the index 0.
	 */
	public CommandInput(XHTMLNode referNode) {
		this(referNode, new ArrayList<Node>());
	}
	
	public CommandInput(XHTMLNode referNode, List<Node> changedNode) {
		this(referNode, changedNode, null, 0);
	}
	
	public XHTMLNode getXHTMLReferNode() {
		return fXHTMLReferNode;
	}
	
	public List<Node> getChangedNode() {
		return fChangedNodes;
	}
	
	public Node getHTMLReferNode() {
		return fHTMLReferNode;
	}
	
	public int getChangedIndexed() {
		return fChangedIndexed;
	}
}
