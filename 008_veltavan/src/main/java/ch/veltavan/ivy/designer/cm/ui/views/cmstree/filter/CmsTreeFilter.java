/*
 * Decides which CMS tree paths stay visible during a search, using a map from project name to hit
 * URIs. A content object is shown when its URI is a hit or a folder prefix of one, and any other
 * non-CMS element is hidden. A CMS node is shown only if some descendant is shown. Results are
 * cached per TreePath until setHits replaces the hits, and null hits turn the filter off so
 * everything shows.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter for the cms tree.
 *
 */
public final class CmsTreeFilter extends ViewerFilter {

	/**
	 * Null means no search is active; a non-null but empty map hides every content object.
	 */
	private Map<String, List<String>> uriHits;
	private final Map<TreePath, Boolean> filterElementMap = new HashMap<>();

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (parentElement instanceof TreePath) {
			TreePath parentTreePath = (TreePath) parentElement;
			return selectInternal(parentTreePath.createChildPath(element), viewer);
		} else {
			return selectInternal(new TreePath(new Object[] { element }), viewer);
		}
	}

	/**
	 * Evaluates if the given field is in filter
	 * 
	 * @param fieldTreePath
	 * @param viewer
	 * @return
	 */
	private boolean selectInternal(TreePath fieldTreePath, Viewer viewer) {
		// A null from selectElement means undecided: the node is visible if any child path is, and
		// the loop stops at the first visible child, so later siblings are evaluated only when the
		// viewer asks for them.
		Boolean filter = filterElementMap.get(fieldTreePath);
		if (filter == null) {
			filter = selectElement(fieldTreePath);
			if (filter == null) {
				filter = Boolean.FALSE;
				// Requires a ContentViewer whose content provider is an ITreePathContentProvider;
				// any other viewer fails here with a ClassCastException.
				ContentViewer attributeTreeViewer = (ContentViewer) viewer;
				ITreePathContentProvider contentProvider = (ITreePathContentProvider) attributeTreeViewer
						.getContentProvider();
				if (contentProvider.hasChildren(fieldTreePath)) {
					for (Object child : contentProvider.getChildren(fieldTreePath)) {
						filter = selectInternal(fieldTreePath.createChildPath(child), viewer);
						if (filter) {
							break;
						}
					}
				}
			}
			filterElementMap.put(fieldTreePath, filter);
		}
		return filter;
	}

	/** Reset to initial state. */
	public void resetFilter() {
		filterElementMap.clear();
	}

	/**
	 * Clears the cache because every cached answer depends on the old hits.
	 */
	public void setHits(Map<String, List<String>> uriHits) {
		this.uriHits = uriHits;
		resetFilter();
	}

	public void setShowAll() {
		setHits(null);
	}

	/**
	 * Indicates if given tree path is visible.
	 *
	 * @param fieldTreePath
	 * @return visibility, or <code>null</code> if not clear
	 */
	@SuppressWarnings("boxing")
	private Boolean selectElement(TreePath fieldTreePath) {
		if (uriHits == null) {
			return true;
		}
		Object lastElement = fieldTreePath.getLastSegment();
		if (lastElement instanceof IContentManagementSystem) {
			return null;
		}
		if (lastElement instanceof ContentObject) {
			ContentObject contentObject = (ContentObject) lastElement;
			String projectName = ContentManagementNavigationUtil.toEclipseProject(contentObject.cms()).getName();
			List<String> uriHitsList = uriHits.get(projectName);
			if (uriHitsList == null || uriHitsList.isEmpty()) {
				return false;
			}
			String uri = contentObject.uri();
			if (uriHitsList.contains(uri)) {
				return true;
			}
			// Appending the slash keeps folder matches exact: for uri "/Labels" the prefix
			// "/Labels/" matches hit "/Labels/Save" but not "/LabelsOld".
			String uriPrefix = uri.endsWith("/") ? uri : uri + "/";
			return uriHitsList.stream().anyMatch(hit -> hit.startsWith(uriPrefix));
		}
		return false;
	}

	public Map<String, List<String>> getUriHits() {
		return this.uriHits;
	}

	/**
	 * Filter is active if and only if a search is performed
	 * 
	 * @return
	 */
	public boolean isActive() {
		if (uriHits != null) {
			return true;
		}
		return false;
	}
}
