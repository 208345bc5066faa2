/*
 * Callback for an SWT drop-target event wrapped with its graphical position.
 */
package ch.veltavan.ivy.designer.webeditor.editors.events;

import org.eclipse.swt.dnd.DropTargetEvent;

public abstract interface IDragEventHandler {
	public abstract void handle(EventObject<DropTargetEvent> event);
}
