/*
 * Base for GEF commands that change the web view after a source node changes. execute calls the
 * subclass's updateWebview, and when that returns a node and a script invoker is set, it runs the
 * PrimeFaces script for that node and then decorates empty elements around its HTML node. A null
 * return or a null invoker skips both follow-up steps.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.executors.EmptyElementDecoratorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;

import netscape.javascript.JSObject;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Node;

public abstract class AbstractUpdateNodesCommand extends Command {
	private PrimefacesScriptInvoker fPrimefacesScriptInvoker;
	
	public AbstractUpdateNodesCommand(PrimefacesScriptInvoker primefacesScriptInvoker) {
		fPrimefacesScriptInvoker = primefacesScriptInvoker;
	}
	
	
	/**
	 * Returns the node whose rendering changed, or null to skip post-processing.
	 */
	protected abstract XHTMLNode updateWebview();
	
	@Override
	public abstract boolean canExecute();
	
	@Override
	public void execute() {
		XHTMLNode effectedRoot = updateWebview();
		if (effectedRoot != null && fPrimefacesScriptInvoker != null) {
			excutePrimefaceScript(effectedRoot);
			decorateEmptyElements(effectedRoot);
		}
	}

	protected void excutePrimefaceScript(XHTMLNode root) {
		fPrimefacesScriptInvoker.invokeScriptFor(root);
	}
	
	private void decorateEmptyElements(XHTMLNode effectedRoot) {
		Node htmlEffectedNode = getAffectedNodeOnGE(effectedRoot);
		if (htmlEffectedNode != null) {
			// Decoration runs on the parent of the affected HTML node, so siblings are covered as
			// well; a node without a parent is decorated itself. The target must be a JSObject.
			Node decorationTarget = htmlEffectedNode.getParentNode() != null ? htmlEffectedNode.getParentNode() : htmlEffectedNode;
			EmptyElementDecoratorHelper.decorateEmptyElements(fPrimefacesScriptInvoker.getModelManager(),(JSObject) decorationTarget);
		}
	}

	/**
	 * A node with no HTML node falls back to the web engine's whole document; the document has no
	 * parent, so decoration then targets the document itself.
	 */
	private Node getAffectedNodeOnGE(XHTMLNode effectedRoot) {
		Node htmlEffectedNode = effectedRoot.getHTMLNode();
		if (htmlEffectedNode == null) {
			return fPrimefacesScriptInvoker.getWebEngine().getDocument();
		}
		return htmlEffectedNode;
	}
}
