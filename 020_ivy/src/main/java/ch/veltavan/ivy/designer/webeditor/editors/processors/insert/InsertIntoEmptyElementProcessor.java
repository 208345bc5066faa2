package ch.veltavan.ivy.designer.webeditor.editors.processors.insert;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.WhitespaceHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;

import netscape.javascript.JSObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Empty element is an element doesn't have any children.
 * 
 */
public class InsertIntoEmptyElementProcessor implements IProcessor{
	/**
	 * A childless element has no characters on either side of the insertion point, so a space is
	 * passed as both neighbour to prepareDataToPaste.
	 */
	private GEController fGEController;
	private String fData;
	
	public InsertIntoEmptyElementProcessor(GEController geController, String data) {
		fGEController = geController;
		fData = data;
	}
	
	@Override
	public void process() {
		JSObject selection = fGEController.getTextRangeSelection();
		Node focusNode = JSObjectOperator.getFocusNode(selection);
		
		// This validation makes sure that this processor only handle empty element,
		// elements such as `span`, `div`, etc.
		// But it won't handle primefaces component, which is always has children.
		boolean hasNoChildElement = (focusNode instanceof Element) && focusNode.getFirstChild() == null;
		if (hasNoChildElement) {
			String escapsedData = StringHelper.tryEscapse(fData);
			escapsedData = WhitespaceHelper.prepareDataToPaste(escapsedData, ' ', ' ');
			// Insert text inside an empty element
			Node newFocusNode = fGEController.appendTextIncludeGEAndSE(focusNode, escapsedData);
			// If nothing was appended, the caret is left where it was.
			if (newFocusNode != null) {
				// The caret goes after the inserted text, measured by the length of the raw fData
				// rather than the escaped string.
				JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), newFocusNode, fData.length());
			}
		}
	}
}
