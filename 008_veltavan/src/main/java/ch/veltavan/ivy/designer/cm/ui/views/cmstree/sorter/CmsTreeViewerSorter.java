/*
 * Orders entries of a JFace tree viewer: pairs of content management systems use the default label
 * comparison, and pairs of content objects put folders before non-folders and otherwise compare by
 * label. Any mixed pair counts as equal. The first two results are scaled by whatever direction
 * the supplier reports at that comparison, so the order can flip without building a new sorter.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.sorter;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.IContentManagementSystem;

import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Sorter for CMS tree entries strictly in this order:
 * 	- Compare CMS object entries by default
 *	- Move content objects of type folder always first, by default
 */
public class CmsTreeViewerSorter extends ViewerComparator {

	/**
	 * Queried on every comparison; SWT.UP or a null result means ascending, and any other value,
	 * such as SWT.DOWN or SWT.NONE, means descending.
	 */
	private final Supplier<Integer> fSortDirectionSupplier;

	/**
	 * @param sortDirectionSupplier Sort direction supplier
	 */
	public CmsTreeViewerSorter(Supplier<Integer> sortDirectionSupplier) {
		Objects.requireNonNull(sortDirectionSupplier, "Sort direction supplier must not be null!"); //$NON-NLS-1$
		fSortDirectionSupplier = sortDirectionSupplier;
	}

	@Override
	public int compare(Viewer viewer, Object firstObject, Object secondObject) {

		boolean bothObjectsAreCMS = firstObject instanceof IContentManagementSystem && secondObject instanceof IContentManagementSystem;
		if (bothObjectsAreCMS) {
			return multiplyWithSortDirection(compareCMS(viewer, firstObject, secondObject));
		}

		boolean bothObjectsAreCO = firstObject instanceof ContentObject && secondObject instanceof ContentObject;
		if (bothObjectsAreCO) {
			return multiplyWithSortDirection(compareCO(viewer, (ContentObject) firstObject, (ContentObject) secondObject));
		}

		// Mixed pairs, or objects of neither type, are returned as equal without scaling.
		return 0;
	}

	// Returns compare result multiplied with sort direction
	private int multiplyWithSortDirection(int compareResult) {
		int direction = fSortDirectionSupplier.get() == null ? SWT.UP : fSortDirectionSupplier.get();
		return compareResult * (direction == SWT.UP ? 1 : -1);
	}

	private int compareCMS(Viewer viewer, Object cms1, Object cms2) {
		return super.compare(viewer, cms1, cms2);
	}

	private int compareCO(Viewer viewer, ContentObject firstCO, ContentObject secondCO) {
		boolean firstCOIsFolder = isFolder(firstCO);
		boolean secondCOIsFolder = isFolder(secondCO);
		if (firstCOIsFolder == secondCOIsFolder) {
			return super.compare(viewer, firstCO, secondCO);
		}
		// This result is also scaled by the direction, so folders lead only when ascending; when
		// descending, -1 becomes 1 and folders sort after other objects.
		return firstCOIsFolder ? -1 : 1;
	}

	private boolean isFolder(ContentObject co) {
		if (co.meta().contentObjectType() == ContentObjectType.FOLDER) {
			return true;
		}
		return false;
	}

}
