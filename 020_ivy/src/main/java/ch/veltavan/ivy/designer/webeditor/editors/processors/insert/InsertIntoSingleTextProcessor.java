package ch.veltavan.ivy.designer.webeditor.editors.processors.insert;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.WhitespaceHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class InsertIntoSingleTextProcessor implements IProcessor{
	
	private GEController fGEController;
	private String fData;
	
	public InsertIntoSingleTextProcessor(GEController geController, String data) {
		fGEController = geController;
		fData = data;
	}

	@Override
	public void process() {
		JSObject selection = fGEController.getTextRangeSelection();
		Node focusNode = JSObjectOperator.getFocusNode(selection);
		
		// Focus nodes that are neither Text nor Element are ignored and nothing is inserted.
		if (focusNode instanceof Text) {
			insertDataIntoText((Text) focusNode, fData);
			
		} else if (focusNode instanceof Element) {
			// If focus is an element, we have two cases:
			// 1. The element is an empty element or the element contains <br/> tags Only
			// 2. The element contains more than two children
			insertDataIntoElementContainedBrOnly(focusNode, fData);
			
		}
		
		// Paste single text nothing to do!
	}
	
	/**
	 * This method inserts text into focus node. The focus node must be a text node.
	 * @param node
	 * @param data
	 */
	private void insertDataIntoText(Text node, String data) {
		JSObject selection = fGEController.getTextRangeSelection();
		int focusOffset = JSObjectOperator.getFocusOffset(selection);
		int anchorOffset = JSObjectOperator.getAnchorOffset(selection);
		
		// The anchor lies after the focus when the user selects backwards; min and max give the
		// selection's start and end either way, e.g. anchor 5, focus 2 gives 2 and 5.
		int minOffset = Math.min(anchorOffset, focusOffset);
		int maxOffset = Math.max(anchorOffset, focusOffset);
		
		String nodeValue = node.getNodeValue();
		// If there is a character before the first select character
		// Get it
		int previousCharIndex = minOffset - 1;
		// (char)0 marks a missing neighbour at either end of the node, e.g. minOffset 0 gives no
		// previous character.
		char previousChar = previousCharIndex >= 0 ? nodeValue.charAt(previousCharIndex) : (char)0;
		// If there is a character after the last select character
		// Get it
		char nextChar = (maxOffset < nodeValue.length()) ? nodeValue.charAt(maxOffset) : (char)0;
		
		String newData = StringHelper.tryEscapse(data);
		newData = WhitespaceHelper.prepareDataToPaste(newData, previousChar, nextChar);
		
		// If escaping and whitespace preparation leave nothing, the node is not touched and the
		// caret does not move.
		if (!StringUtils.isEmpty(newData)) {
			/*
			 * - In XHTMLs file contain GE and SE model.
			 * - In each model, the offsets are different from each other
			 * - In GE model, blank spaces are trimmed.
			 * - e.g, the text `    abcd` have offset = 3 in SE, but offset = 0 in GE.
			 * 
			 * We must calculate the proper offset for each model.
			 */
			
			// Get the right offset in GE, which is not in the middle of white spaces.
			int geOffset = SelectionHelper.getRightOffsetIsNotBetweenWhitespace(nodeValue, minOffset);
			
			// We will replace the selected characters by new value
			int adjustOffset = fGEController.replaceCharsIncludeGEAndSE(node, anchorOffset, focusOffset - anchorOffset, newData);
			
			// The offset must be adjusted because the escaped string can have a different length
			// from original string
			int adjustSpecialCharsOffset = StringHelper.getAdjustSpecialCharsOffset(newData);
			// geOffset is computed from the text before the replacement; the value returned by the
			// replace is added and the escaping correction subtracted to get the caret position in
			// the node.
			int position = geOffset + adjustOffset - adjustSpecialCharsOffset;
			
			JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), node, position);
		}
		
	}
	
	/**
	 * This method inserts text into focus node. The focus node contains <br/> ONLY.
	 * @param focusNode
	 * @param data
	 */
	private void insertDataIntoElementContainedBrOnly(Node focusNode, String data) {
		JSObject selection = fGEController.getTextRangeSelection();
		int focusOffset = JSObjectOperator.getFocusOffset(selection);
		NodeList childNodes = focusNode.getChildNodes();
		
		// For an element focus the offset counts child nodes; item returns null when the caret
		// sits after the last child, and then nothing is inserted.
		Node nextNode = childNodes.item(focusOffset);
		
		if (nextNode != null) {
			String newData = StringHelper.tryEscapse(data);
			newData = WhitespaceHelper.prepareDataToPaste(newData, ' ', ' ');
			
			// Insert new text before the <br/> position
			// in order to keep the focus
			boolean focusNodeContainsBrOnly = DOMHelper.containBrOnly(focusNode);
			
			// Then insert text before br node
			Node newFocusNode = fGEController.insertTextBeforeIncludeGEAndSE(newData, nextNode);
			// Clean up extra `br` node, if any
			if (focusNodeContainsBrOnly) {
				// The br-only check was taken before the insert, because afterwards the element
				// also holds the new text. Only the first br is removed.
				Node brNode = ((Element) focusNode).getElementsByTagName("br").item(0);
				fGEController.removeNodeIncludeGEAndSE(brNode);
			}
			
			// The caret offset is the length of the raw data, not of the escaped text.
			JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), newFocusNode, data.length());
		}
	}
	
}
