/*
 * Makes the selected items of an SWT tree draggable as Anything transfer data. Each selected item
 * becomes a TreePath that runs from its root item down to the item, built from the items' data
 * objects. The same conversion runs both when the drag starts and when the data is requested, so
 * the payload reflects the selection at each point.
 */
package ch.veltavan.ivy.designer.dnd;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.guiComponents.swt.AnythingTransfer;
import ch.veltavan.ivy.guiComponents.swt.AnythingTransferDataUtils;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DnDUtil {
	
	/**
	 * Registers a drag source that allows copy, move and link, with AnythingTransfer as its only
	 * transfer type.
	 */
	public static void applyDnD(final Tree tree) {
		final AnythingTransfer[] types = new AnythingTransfer[] {AnythingTransfer.getInstance()};
		int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		DragSource source = new DragSource(tree, operations);
		source.setTransfer((Transfer[]) types);
	
			
		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {
				Anything data = createData(event);
				if (data != null) {
					event.doit = true;
					// Hands the freshly built data to the transfer type as a hint at drag start.
					types[0].setDataHint(data);
				} else {
					// Setting doit to false cancels the drag when no transfer data could be built.
					event.doit = false;
				}
			}
			public void dragSetData(DragSourceEvent event) {
				Anything data = createData(event);
				event.data = data;
			}
			// Reads the tree back from the event's drag source, so it does not depend on the tree
			// captured by applyDnD.
			private Anything createData(DragSourceEvent event) {
				DragSource s = (DragSource)event.getSource();
				Tree tree = (Tree)s.getControl();				
				TreeItem treeItem[] = tree.getSelection();
				Object[] treePathes = new Object[treeItem.length];
				for (int i = 0; i < treeItem.length; i++) {
					treePathes[i] = createTransferDataPath(treeItem[i]);
				}
				return AnythingTransferDataUtils.createTransfer(treePathes);
			}
			// Recurses to the root and appends each level on the way back, so item C under B under
			// A yields the path [A, B, C].
			private TreePath createTransferDataPath(TreeItem item) {
				TreePath treePath;
				if (item.getParentItem() != null) {
					treePath = createTransferDataPath(item.getParentItem()).createChildPath(item.getData());
				} else {
					treePath = new TreePath(new Object[]{item.getData()});
				}
				return treePath;
			}
			public void dragFinished(DragSourceEvent event) {}
		});
	}

}
