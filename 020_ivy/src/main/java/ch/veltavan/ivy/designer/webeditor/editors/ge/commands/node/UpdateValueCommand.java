package ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class UpdateValueCommand extends AbstractUpdateNodesCommand {

	private XHTMLNode fTargetNode;
	private GEController fGEController;

	public UpdateValueCommand(PrimefacesScriptInvoker primefacesScriptInvoker, CommandInput commandInput,
            GEController geController) {
		super(primefacesScriptInvoker);
		this.fGEController = geController;
		this.fTargetNode = commandInput.getXHTMLReferNode();
	}
	
    /**
     * Script invocation is skipped for value updates. Empty-element decoration in execute still
     * runs.
     */
    @Override
	protected void excutePrimefaceScript(XHTMLNode root) {
    	// No script invocation for value updates
	}

	@Override
	protected XHTMLNode updateWebview() {
		// The focus is captured before the value changes, for the identity check below.
		Node focusNode = JSObjectOperator.getFocusNode(fGEController.getTextRangeSelection());
		
		Node htmlNode = fTargetNode.getHTMLNode();
		String nodeValueOld = htmlNode.getNodeValue();
		// Line endings from the source become whitespace in the rendered text.
		String nodeValueNew = StringHelper.replaceLineEndingByWhitespace(fTargetNode.getJSFNode().getNodeValue());
		htmlNode.setNodeValue(nodeValueNew);
		// The caret moves only when the updated node is the focused text node.
		if (htmlNode instanceof Text && htmlNode == focusNode) {
			int caretOffset = findCaretPositionAfterUpdate(nodeValueOld, nodeValueNew);
			if (caretOffset >= 0) {
				JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), htmlNode, caretOffset);
			}
		}
		return fTargetNode;
	}

	/**
	 * Find the caret position after the value changed from the old to the new value.
	 * 
	 * @param valueOld
	 * @param valueNew
	 * @return -1 (uncertain position), or the caret position.
	 */
	private int findCaretPositionAfterUpdate(String valueOld, String valueNew) {
		// Non-breaking spaces (U+00A0) are treated as plain spaces. A value that differs only in
		// these counts as unchanged, and the caret is left alone. The lengths are not affected.
		String valueOldRefined = StringUtils.replaceChars(valueOld, (char) 160, ' ');
		String valueNewRefined = StringUtils.replaceChars(valueNew, (char) 160, ' ');
		
		if (StringUtils.equals(valueOldRefined, valueNewRefined)) {
			return -1;
		}
		
		int indexOfDiff = StringUtils.indexOfDifference(valueOldRefined, valueNewRefined);
		
		// The caret position will be increased if the new value is added some characters.
		if (valueNew.length() > valueOld.length()) {
			// Growth is treated as insertion at the first difference, so the caret goes after the
			// added run. Example: "abc" to "abXc" gives 2 + 1 = 3.
			return indexOfDiff + (valueNew.length() - valueOld.length());
		}
		// No difference found: put the caret at the end of the new value.
		if (indexOfDiff < 0) {
			return valueNew.length();
		}
		// For a deletion or a same-length edit, the caret goes to the first differing char.
		// Example: "abcd" to "abd" gives 2.
		return indexOfDiff;
	}
	
	@Override
	public boolean canExecute() {
		if (fTargetNode != null 
				&& fTargetNode.getHTMLNode() != null
				&& fTargetNode.getJSFNode() != null) {
			return true;
		}
		return false;
	}

}
