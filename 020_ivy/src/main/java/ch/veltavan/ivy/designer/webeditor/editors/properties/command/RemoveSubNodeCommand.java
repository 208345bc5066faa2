/*
 * Detaches one given child from its parent element when executed, without starting a recording on
 * the model as the other commands do.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.command;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Removes a child
 * 
 */
public class RemoveSubNodeCommand{

	private final IDOMElement fParent;
	private final IDOMElement fChild;

	public RemoveSubNodeCommand(IDOMElement parent, IDOMElement child) {
		fParent = parent;
		fChild = child;
	}

	public void execute() {
		fParent.removeChild(fChild);
	}
}
