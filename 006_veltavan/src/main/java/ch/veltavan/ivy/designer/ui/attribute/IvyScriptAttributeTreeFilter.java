/*
 * Filters the attribute tree by the text typed in the search field. A variable is kept when its
 * own dotted label path matches, or when any descendant's path matches, so parents of a match stay
 * visible. The matcher is rebuilt lazily inside select each time the field's text differs from the
 * last text compiled. Descendants are reached through the viewer's content provider. A stack of
 * the types already on the current path stops the search from following a type that is already
 * being expanded.
 */
package ch.veltavan.ivy.designer.ui.attribute;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Text;

final class IvyScriptAttributeTreeFilter extends ViewerFilter {
  
  /**
   * Used when the search text is blank or "*".
   */
  private static final Predicate<String> MATCH_ALL = name -> true;
  /**
   * Used when the search text cannot be turned into a pattern, which hides every row.
   */
  private static final Predicate<String> MATCH_NOTHING = name -> false;
  
  private final Text filter;
  private Predicate<String> matcher;
  /**
   * Starts as "", which matches the initial MATCH_ALL, so an empty field never triggers a rebuild.
   */
  private String filterString = "";

  IvyScriptAttributeTreeFilter(Text text) {
    this.filter = text;
    this.matcher = MATCH_ALL;
  }

  @Override
  public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
    // Tree viewers pass the parent as a TreePath; sending it to filterInternal lets select know
    // each element's full path.
    if(parent instanceof TreePath) {
    	return filterInternal(viewer, (TreePath) parent, elements);
    }
    return super.filter(viewer, parent, elements);
  }

  public Object[] filter(Viewer viewer, TreePath parentPath, Object[] elements) {
    return filterInternal(viewer, parentPath, elements);
  }

  private Object[] filterInternal(Viewer viewer, TreePath parent, Object[] elements) {
	int size = elements.length;
	ArrayList<Object> out = new ArrayList<Object>(size);
	for (int i = 0; i < size; ++i) {
		Object element = elements[i];
		// Kept elements keep their original order.
		if (select(viewer, parent, element)) out.add(element);
	}
	return out.toArray();
  }
  
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IVariable) {
			// The Text is read again on every call, so a new search string takes effect on the
			// next filter pass without any explicit notification.
			if (!Objects.equals(filterString, filter.getText())) {
				setFilterPattern(filter.getText());
			}
			TreePath treePath = toTreePath(parentElement, (IVariable) element);
			String pathStr = toPathStr(treePath, viewer);

			return selectInternal(treePath, pathStr, viewer, new Stack<IIvyClass>());

		} else {
			// Only variables can be filtered, so every row the tree shows, roots included, must be
			// an IVariable.
			throw new IllegalArgumentException("This filter only supports elements of type IIvyFiled");
		}
	}
  
	private TreePath toTreePath(Object parentElement, IVariable variable) {
		// A non-TreePath parent, such as the viewer input for root rows, gives a single-segment
		// path.
		if (parentElement instanceof TreePath) {
			TreePath parentTreePath = (TreePath) parentElement;
			return parentTreePath.createChildPath(variable);
		} else {
			return new TreePath(new Object[] { variable });
		}
	}

	/**
	 * Joins the Name column text of each segment with dots. For example, the path [in, customer]
	 * gives "in.customer".
	 */
	private String toPathStr(TreePath treePath, Viewer viewer) {
		ITableLabelProvider labelProvider = (ITableLabelProvider) ((ContentViewer) viewer).getLabelProvider();
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < treePath.getSegmentCount(); i++) {
			Object segment = treePath.getSegment(i);
			if (i > 0) {
				path.append(".");
			}
			path.append(labelProvider.getColumnText(segment, 0));
		}
		return path.toString();
	}

	private String toPathStr(String parentPathStr, IVariable variable, Viewer viewer) {
		ITableLabelProvider labelProvider = (ITableLabelProvider) ((ContentViewer) viewer).getLabelProvider();
		return parentPathStr + "." + labelProvider.getColumnText(variable, 0);
	}

	/**
	 * A depth-first search that returns true as soon as the subtree or the node itself matches.
	 * Because of the short-circuiting ||, once one child matches, the recursion into later
	 * children is skipped.
	 */
	private boolean selectInternal(TreePath fieldTreePath, String pathStr, Viewer viewer,
			Stack<IIvyClass> typeStack) {
		boolean result = false;
		ContentViewer attributeTreeViewer = (ContentViewer) viewer;
		ITreePathContentProvider contentProvider = (ITreePathContentProvider) attributeTreeViewer
				.getContentProvider();

		Object[] children = contentProvider.getChildren(fieldTreePath);
		if (children != null) {
			for (Object child : children) {
				if (child instanceof IVariable) {
					IVariable childVariable = (IVariable) child;
					// The root's own type is never pushed. For a root p of type Person with a
					// Person-typed field parent, p.parent is explored, but p.parent.parent is
					// skipped because Person is already on the stack.
					if (!typeStack.contains(childVariable.getType())) {
						typeStack.push(childVariable.getType());
						String childPathStr = toPathStr(pathStr, childVariable, viewer);
						result = result || selectInternal(fieldTreePath.createChildPath(childVariable), childPathStr, viewer, typeStack);

						// Popping after each child limits the stack to the current branch, so
						// sibling fields of the same type are each explored.
						typeStack.pop();
					}
				} else {
					throw new IllegalArgumentException("This filter only supports elements of type IIvyFiled");
				}
			}
		}

		// The node's own path is tested last, after its children.
		result = result || selectName(pathStr);
		return result;
	}

	private boolean selectName(String name) {
		return matcher.test(name);
	}
	
	private void setFilterPattern(String filterPatternString) {
		this.filterString = filterPatternString;
		
		// A blank field or a lone "*" shows everything without building a pattern.
		if (filterPatternString.isBlank() || "*".equals(filterPatternString)) {
            this.matcher = MATCH_ALL;
            return;
        }
		
		try {
	        Pattern filterPattern = StringUtil.convertSearchStringToRegExPattern(filterPatternString);
	        // asPredicate matches with find, so the pattern may hit anywhere inside the dotted
	        // path, not only across the whole string.
	        this.matcher = filterPattern.asPredicate();
		}
		catch(Exception ex) {
			// Any failure in pattern conversion hides every row instead of showing an error.
			this.matcher = MATCH_NOTHING;
		}
	}
}
