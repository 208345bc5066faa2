package ch.veltavan.ivy.designer.webeditor.editors.processors.remove;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.CommandFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.SelectionDetectorUtil;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.LinesRemovalRange;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.TextRemovalHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import netscape.javascript.JSObject;

import org.eclipse.gef.commands.Command;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLBodyElement;

/**
 * Removes a childless element or a br at the caret from both the GE and SE models and puts the
 * caret back near the removed node.
 */
public class RemovingElementProcessor implements IProcessor{
	private GEController fGEController;

	public RemovingElementProcessor(GEController geController) {
		fGEController = geController;
	}

	@Override
	public void process() {
		JSObject selection = fGEController.getTextRangeSelection();
		Node focusNode = JSObjectOperator.getFocusNode(selection);

		// This validation makes sure that this processor only handle empty element,
		// elements such as `span`, `div`, etc.
		// But it won't handle primefaces component, which is always has children.
		boolean hasNoChildElement = (focusNode instanceof Element) && (focusNode.getFirstChild() == null);
		boolean isBRTag = SelectionDetectorUtil.isBRTag(focusNode);
		boolean isBody = focusNode instanceof HTMLBodyElement;
		
		// The body element itself is never removed
		if ((hasNoChildElement && !isBody) || isBRTag) {
			removeNodeIncludeGEAndSE(focusNode);
		}
	}

	public GEController getController() {
		return fGEController;
	}

	/**
	 * If no SE node maps to focusNode, hasTwoTextSiblingsOnGE gives false, so case 3 runs unless
	 * the first check matches.
	 */
	protected void removeNodeIncludeGEAndSE(Node focusNode) {
		Node jsfNode = fGEController.getModelManager().getJSFNodeByHtmlNode(focusNode);

		if(TextRemovalHelper.hasTwoBlankTextsFromStartToEndLineOfSENode(jsfNode)) { // jsfNode from CANNY MODEL
			// CASE #1: from `start of START line` to `end of END line`, remove node and 2 siblings TEXT nodes, merge text sibling using caret cursor in GE, remove text sibling SE nodes
			removeNodeWithTwoBlankTextsFromStartToEndLineOfSENode(focusNode, jsfNode);
		} else if (hasTwoTextSiblingsOnGE(jsfNode)) {
			// CASE #2:  using a simple click and BackSpace/Delete key, delete node and get caret cursor keep focus
			removeNodeWithTwoSiblingTexts(focusNode);
		} else {
			// CASE #3: remove using node, no remove any single TEXT nodes
			removeNodeWithoutTwoTextSiblings(focusNode);
		}
	}
	
	/**
	 * When the node is the last real child, the parent is dealt with instead. This can recurse
	 * upward through removeFinalElement.
	 */
	protected void removeElement(Node node) {
		boolean parentEmptyAfterDeleteChild = GEModelQuery.hasNoRealSameLevelNode(node);
		if (parentEmptyAfterDeleteChild) {
			removeFinalElement(node);
		} else {
			// Otherwise, remove this node as usual
			removeNodeIncludeGEAndSE(node);
		}
	}

	private void removeFinalElement(Node focusNode) {
		Node jsfParentNode = getParentJSFNode(focusNode);
		Node htmlParentNode = focusNode.getParentNode();
		boolean removeParentIfEmpty = !GEModelQuery.shouldKeepParent(htmlParentNode);
		boolean parentIsPureHTMLElement = SEModelQuery.isPureHTMLElement(jsfParentNode);

		// Removing the parent goes back through removeElement, so a chain of empty pure HTML
		// ancestors is removed until one must be kept.
		if (removeParentIfEmpty && parentIsPureHTMLElement) {
			// Then remove the parent instead
			removeElement(htmlParentNode);
		} else if (parentIsPureHTMLElement) {
			// If remove all children of paragraph, we reinsert
			// a `br` element to keep the paragraph has height
			fGEController.replaceChildByBR(focusNode);
		} else {
			// For primefaces element, which should be handled differently
			// to make sure we don't remove primefaces element accidentally.

			// We use model manager to get correct String Node Value
			Node jsfNode = fGEController.getModelManager().getJSFNodeByHtmlNode(focusNode);

			// These are the same three cases as removeNodeIncludeGEAndSE, except that case 3 here
			// removes the node directly, without whitespace encoding or resetting the caret.
			if(TextRemovalHelper.hasTwoBlankTextsFromStartToEndLineOfSENode(jsfNode)) { // jsfNode from CANNY MODEL
				// CASE #1: from `start of START line` to `end of END line`, remove node and 2 siblings TEXT nodes, merge text sibling using caret cursor in GE, remove text sibling SE nodes
				removeNodeWithTwoBlankTextsFromStartToEndLineOfSENode(focusNode, jsfNode);
			} else if (hasTwoTextSiblingsOnGE(jsfNode)) {
				// CASE #2:  using a simple click and BackSpace/Delete key, delete node and get caret cursor keep focus
				removeNodeWithTwoSiblingTexts(focusNode);
			} else {
				// CASE #3: remove using node, no remove any single TEXT nodes
				fGEController.removeNodeIncludeGEAndSE(focusNode);
			}

		}
	}

	private void removeNodeWithTwoBlankTextsFromStartToEndLineOfSENode(Node focusNode, Node jsfNode) {
		LinesRemovalRange removalRange =  null;

		if(hasTwoTextSiblingsOnGE(jsfNode)) {
			// collects 2 text node sibling on SE offsets, keep startNode and endNodes
			// merge from START to END lines
			removalRange = TextRemovalHelper.createLinesRemovalRange((IDOMNode)jsfNode);
		} 

		// removalRange is set only when both SE siblings map to GE text nodes. Otherwise the whole
		// SE lines containing the node are removed.
		if(removalRange!=null) { 
			//we lose caret cursor focus away text node in removalRange
			TextProcessorHelper.removeAtEdges(removalRange, fGEController);

			// using caret to merge GE nodes ---- start merge

			Node previousSibling;
			Node nextSibling;
			// For an embedded component the GE neighbours come from the model mapping rather than
			// from focusNode's DOM siblings.
			if (XMLNamespaceURI.isEmbeddedComponent(jsfNode))
			{
				XHTMLModelManager modelManager = fGEController.getModelManager();
				previousSibling = modelManager.getPreviousHtmlNodeByJSFNode(jsfNode);
				nextSibling = modelManager.getNextHtmlNodeByJSFNode(jsfNode);
			}
			else
			{
				previousSibling = focusNode.getPreviousSibling();
				nextSibling = focusNode.getNextSibling();
			}
			// The siblings are merged only when both are text. Otherwise they stay separate.
			if (previousSibling instanceof Text && nextSibling instanceof Text) {
				TextProcessorHelper.mergeWithCaret((Text)previousSibling, (Text)nextSibling, fGEController);
			}

			// using caret to merge GE nodes ------ end merge
		}
		else {
			// remove 2 SIBLING text nodes from GE, and remove all lines from START to END line INCLUDE text siblings
			TextRemovalHelper.removeLinesContainNode(jsfNode);
		}

		// Runs in both branches, so the node itself is always removed here.
		removeWithCaret(focusNode);
	}

	private void removeWithCaret(Node focusNode) {
		// The neighbours are looked up before removal, while focusNode still sits among its
		// siblings.
		Node prevRelatedNode = TextProcessorHelper.findPreviousNoBlankRelatedNode(focusNode); 
		Node nextRelatedNode = TextProcessorHelper.findNextNoBlankRelatedNode(focusNode);

		getController().removeNodeIncludeGEAndSE(focusNode);

		// to get relative node within node with offset, could parentNode, previousSibling, nextSibling
		if (prevRelatedNode != null) {
			// try to keep caret cursor at end of previous node
			String nodeValue = prevRelatedNode.getNodeValue();
			// A previous node without a node value, such as an element, gets no caret. In that
			// case the next node is not tried either.
			if (nodeValue != null) {
				int length = nodeValue.length();
				JSObjectOperator.setCaretPosition(getController().getWebEngine(), prevRelatedNode, length);
			}
		} else if (nextRelatedNode != null) {
			// try to keep caret cursor at start of next node
			JSObjectOperator.setCaretPosition(getController().getWebEngine(), nextRelatedNode, 0);
		}
	}

	private void removeNodeWithTwoSiblingTexts(Node focusNode) {
		XHTMLModelManager modelManager = fGEController.getModelManager();
		Node jsfNode = modelManager.getJSFNodeByHtmlNode(focusNode);
		// 2 - get previous sibling, next sibling
		Node previousSibling = modelManager.getPreviousHtmlNodeByJSFNode(jsfNode);
		Node nextSibling = modelManager.getNextHtmlNodeByJSFNode(jsfNode);

		// 3 - remove focusNode
		getController().removeNodeIncludeGEAndSE(focusNode);

		// 4 - merge two adjacent text nodes
		if (GEModelQuery.isBlankElement(focusNode)) {
			TextProcessorHelper.mergeWithCaret((Text)previousSibling, (Text)nextSibling,
					getController());
		} else {
			TextProcessorHelper.mergeWithEncodeSpacesAndCaret((Text)previousSibling, (Text)nextSibling,
					getController());
		}
	}

	/**
	 * Checks the SE siblings of jsfNode as mapped back to GE. Returns false when there is no SE
	 * node.
	 */
	private boolean hasTwoTextSiblingsOnGE(Node jsfNode) {
		if(jsfNode==null) {
			return false;
		}

		Node startNode = jsfNode.getPreviousSibling();
		Node endNode = jsfNode.getNextSibling();

		Node geStartNode = fGEController.getModelManager().getHtmlNodeByJSFNode(startNode);
		Node geEndNode = fGEController.getModelManager().getHtmlNodeByJSFNode(endNode);

		if (geStartNode instanceof Text && geEndNode instanceof Text) {
			return true;
		}

		return false;
	}

	private void removeNodeWithoutTwoTextSiblings(Node focusNode) {
		Node nextNode = DOMHelper.getNextSiblingNotEmpty(focusNode);
		AdjacentValidator validator = new AdjacentValidator(focusNode, nextNode);
		// This is done before the removal, while focusNode and nextNode can still be compared for
		// lying on one line.
		if (nextNode != null && validator.isSameLine()) {
			getController().encodeFirstWhitespace(nextNode);
		}

		Node prevNode = DOMHelper.getPreviousSiblingNotEmpty(focusNode);
		Node parentNode = focusNode.getParentNode();
		// 1 - this is last child
		// need to set caret to end of prev sibling node or end of text
		int position = DOMHelper.getNodePosition(prevNode, parentNode);

		getController().removeNodeIncludeGEAndSE(focusNode);

		// Reset caret position
		setCaretPosition(parentNode, position);
	}

	protected void reconvertMappedNodeOnGE(Node jsfParentNode) {
		PrimefacesScriptInvoker scriptInvoker = new PrimefacesScriptInvoker(fGEController.getModelManager(), fGEController.getWebEngine());
		Command command = CommandFactory.createReconvertCommand(jsfParentNode, scriptInvoker);
		// If the command cannot execute, nothing is reconverted and no error is raised.
		if (command.canExecute()) {
			command.execute();
		}
	}

	protected Node getParentJSFNode(Node node) {
		// We need to get parent node in JSF Model in order
		// to know if that parent is a primefaces component.
		// If it's the main page, then HTML models are the same with JSF model.
		// Otherwise, we need to use the ModelManager to get the correct node.
		XHTMLModelManager modelManager = fGEController.getModelManager();
		XHTMLNode xhtmlNode = modelManager.getXHTMLNodeByHtmlNode(node);
		// Returns null when the HTML node has no XHTML mapping.
		if (xhtmlNode != null) {
			return xhtmlNode.getParent().getJSFNode();
		}
		return null;
	}

	protected void setCaretPosition(Node parentNode, int position) {
		JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), parentNode, position);
	}

}
