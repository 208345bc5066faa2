package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.ui;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.log.Logger;

import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;

public class IvyClassContentProvider implements ITreePathContentProvider {
    private static final Logger LOGGER = Logger.getPackageLogger(IvyClassContentProvider.class);

    @Override
    public void dispose() {
        // nothing to do
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // nothing to do
    }

    /**
     * When the input is used to render the root level of the tree,
     * the input must be either a collection of {@link IIvyField} or a
     * {@link IIvyClass} which contains the fields.
     */
    @Override
    public Object[] getElements(Object inputElement) {
        // A collection is passed through as it is; an IIvyClass shows only its visible non-static
        // fields. Any other input gives an empty root.
        if (inputElement instanceof Collection) {
            return ((Collection<?>) inputElement).toArray();
        }
        if (inputElement instanceof IIvyClass<?>) {
            IIvyClass<?> clazz = (IIvyClass<?>) inputElement;
            return clazz.getVisibleFields(IIvyClass.MemberMode.ONLY_NON_STATIC).toArray();
        }
        return ArrayUtils.EMPTY_OBJECT_ARRAY;
    }

    /**
     * When elements others than the root level elements need to be rendered, they
     * must be of type <tt>IIvyField</tt> or <tt>IIvyClass</tt>
     */
    @Override
    public Object[] getChildren(TreePath parentPath) {
        Object parentElement = parentPath.getLastSegment();
        // Only variables and classes can be expanded. For a variable, the children are the fields
        // of its declared type.
        if ((parentElement instanceof IVariable) || (parentElement instanceof IIvyClass)) {
            IIvyClass<?> type;
            if (parentElement instanceof IVariable) {
                type = ((IVariable)parentElement).getType();
            } else if (parentElement instanceof IIvyClass) {
                type = ((IIvyClass<?>) parentElement);
            } else {
                return ArrayUtils.EMPTY_OBJECT_ARRAY;
            }

            // children of IListClass implementations represent the type parameter of the list
            // it is no a real object structure and cannot reasonable be displayed.
            if (type instanceof IListClass) {
                return ArrayUtils.EMPTY_OBJECT_ARRAY;
            }
            return type.getVisibleFields(IIvyClass.MemberMode.ONLY_NON_STATIC).toArray();
        }
        // Other element types are not an error for the viewer. They are logged and shown as having
        // no children.
        LOGGER.warn("Parameter element must be a IIvyField or IIvyClass, but is {0}", parentElement);
        return ArrayUtils.EMPTY_OBJECT_ARRAY;
    }

    @Override
    public TreePath[] getParents(Object element) {
        // Parents are never resolved backwards, so any lookup from an element to its path gets
        // nothing.
        return new TreePath[0];
    }

    /**
     * Checks if the variable has any direct children
     */
    @Override
    public boolean hasChildren(TreePath path) {
    	// This builds the full child array just to test that it is not empty, so it costs as much
    	// as expanding the node.
    	Object[] children = getChildren(path);
		if (children != null && children.length > 0) {
			return true;
		} else {
			return false;
		}
	}
}
