/*
 * Decides which variables stay visible in the attribute tree as the user types filter text. A
 * variable is kept when its own dotted label path, or the path of any of its descendants, matches
 * the pattern, so the ancestors of a match stay visible. The pattern is rebuilt lazily inside
 * select whenever the text field differs from the last string seen. Both filter overloads route
 * tree paths to filterInternal, which calls select for each element. select then descends through
 * the viewer's content provider, tracking types on a stack so that self-referencing types do not
 * recurse forever.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.ui;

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

final class IvyScriptAttributeTreeFilter extends ViewerFilter
{
  /**
   * MATCH_ALL applies to blank text or "*"; MATCH_NOTHING applies when the search string cannot be
   * converted to a pattern.
   */
  private static final Predicate<String> MATCH_ALL = name -> true;
  private static final Predicate<String> MATCH_NOTHING = name -> false;

  private final Text filter;
  private Predicate<String> matcher;
  /**
   * Starts as "", so the first select after the user types anything non-empty builds the pattern.
   */
  private String filterString = "";

  IvyScriptAttributeTreeFilter(Text text)
  {
    filter = text;
    matcher = MATCH_ALL;
  }

  @Override
  public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
      if (parent instanceof TreePath) {
		return filterInternal(viewer, (TreePath) parent, elements);
      }
      return super.filter(viewer, parent, elements);
  }

  @Override
  public Object[] filter(Viewer viewer, TreePath parentPath, Object[] elements) {
          return filterInternal(viewer, parentPath, elements);
  }

	private Object[] filterInternal(Viewer viewer, TreePath parent, Object[] elements) {
	    int size = elements.length;
	    ArrayList<Object> out = new ArrayList<>(size);
	    for (int i = 0; i < size; ++i) {
	        Object element = elements[i];
	        if (select(viewer, parent, element)) {
	            out.add(element);
	        }
	    }
	    return out.toArray();
	}

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
      if (element instanceof IVariable)
      {
        // The Text widget is compared on every call, so the pattern always reflects the current
        // field content without any listener.
        if (!Objects.equals(filterString, filter.getText()))
        {
          setFilterPattern(filter.getText());
        }

        TreePath treePath = toTreePath(parentElement, (IVariable) element);
        String pathStr = toPathStr(treePath, viewer);
        // Each top-level call gets a fresh stack, so the cycle check is scoped to one element's
        // subtree.
        return selectInternal(treePath, pathStr, viewer, new Stack<IIvyClass>());
     }
     // Any element that is not an IVariable throws, so the viewer may only show variables.
     throw new IllegalArgumentException("This filter only supports elements of type IIvyFiled");
   }

	/**
	 * Example: parent path [in] and variable customer give [in, customer]; a parent that is not a
	 * TreePath, such as the root input, gives a single-segment path.
	 */
	private TreePath toTreePath(Object parentElement, IVariable variable) {
		if (parentElement instanceof TreePath) {
			TreePath parentTreePath = (TreePath)parentElement;
			return parentTreePath.createChildPath(variable);
		} else {
			return new TreePath(new Object[] {variable});
		}
	}

	/**
	 * Joins the column 0 labels of all segments with dots, for example segments in and customer
	 * give "in.customer".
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

	/**
	 * Extends an already built path string by one label instead of re-walking the whole TreePath.
	 */
	private String toPathStr(String parentPathStr, IVariable variable, Viewer viewer) {
		ITableLabelProvider labelProvider = (ITableLabelProvider) ((ContentViewer) viewer).getLabelProvider();
		return parentPathStr + "." + labelProvider.getColumnText(variable, 0);
	}

	private boolean selectInternal(TreePath fieldTreePath, String pathStr, Viewer viewer, Stack<IIvyClass> typeStack) {
		boolean result = false;
		ContentViewer attributeTreeViewer = (ContentViewer)viewer;
		ITreePathContentProvider contentProvider = ((ITreePathContentProvider)attributeTreeViewer.getContentProvider());
		Object[] children = contentProvider.getChildren(fieldTreePath);
		if (children != null) {
			for (Object child : children) {
				if (child instanceof IVariable) {
					IVariable childVariable = (IVariable)child;
					// Skips a child whose type is already on the stack. The root variable's own
					// type is never pushed, so a Person variable with a field of type Person is
					// descended once, and that field's Person child is skipped.
					if (typeStack.contains(childVariable.getType())) {
						continue;
					} else {
						typeStack.push(childVariable.getType());
						String childPathStr = toPathStr(pathStr, childVariable, viewer);
						// Once result is true, the || skips further recursion, though later
						// siblings are still pushed and popped.
						result = result || selectInternal(fieldTreePath.createChildPath(childVariable), childPathStr, viewer, typeStack);
						typeStack.pop();
					}
				} else {
					throw new IllegalArgumentException("This filter only supports elements of type IIvyFiled");
				}
			}
		}
		// The whole dotted path is tested, and Pattern.asPredicate uses find, so a match anywhere
		// in "in.customer.name" keeps the element.
		if (result || selectName(pathStr)) {
			return true;
		}
		return false;
	}

	private boolean selectName(String name) {
    return matcher.test(name);
  }

  private void setFilterPattern(String filterPatternString)
  {
    filterString = filterPatternString;
    if (!filterPatternString.isBlank() && !"*".equals(filterPatternString))
    {
      Pattern filterPattern;
      try {
        filterPattern = StringUtil.convertSearchStringToRegExPattern(filterPatternString);
        matcher = filterPattern.asPredicate();
      } catch (Exception ex) {
        // A search string that fails to convert hides every element instead of propagating the
        // exception.
        matcher = MATCH_NOTHING;
      }
    } else {
      matcher = MATCH_ALL;
    }
  }
}
