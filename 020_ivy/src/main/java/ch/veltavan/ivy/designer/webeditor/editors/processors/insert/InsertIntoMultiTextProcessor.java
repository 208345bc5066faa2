/*
 * Replaces a multi-text selection with pasted data by chaining two processors on the same
 * controller: a removal processor built from the selection deletes the selected text, then the
 * single-text insert processor pastes the data.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.insert;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.MultiTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.IProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingMultipleTextProcessor;

public class InsertIntoMultiTextProcessor implements IProcessor{
	
	private RemovingMultipleTextProcessor fRemovingTextProcessor;
	private InsertIntoSingleTextProcessor fInsertingTextProcessor;
	
	public InsertIntoMultiTextProcessor(GEController geController, String pasteData, MultiTextSelection selection) {
		this.fRemovingTextProcessor = RemovingMultipleTextProcessor.create(geController, selection);
		this.fInsertingTextProcessor = new InsertIntoSingleTextProcessor(geController, pasteData);
	}
	
	@Override
	public void process() {
		// Removal must run first: the insert processor reads the controller's current selection
		// only when it processes, so it pastes wherever the removal leaves that selection.
		fRemovingTextProcessor.process();
		fInsertingTextProcessor.process();
	}
}
