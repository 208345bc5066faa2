/*
 * Supplies the Name and Type column texts and tooltips for rows of variables and classes in the
 * attribute tree. For a variable, column 0 shows its name and any other column its type's simple
 * name; a class row shows its simple name in every column. Variable-name tooltips come from the
 * help text provider given to setHelpTextProvider, and other tooltips show the fully qualified
 * type name. Images are always null.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.ui;

import ch.veltavan.ivy.guiComponents.completors.JavadocTooltipProvider;
import ch.veltavan.ivy.guiComponents.swt.viewers.ToolTipTableColumnLabelProvider;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class IvyClassLabelProvider extends ToolTipTableColumnLabelProvider {
    /**
     * Stays null until setHelpTextProvider is called; getToolTipText passes it unchanged to
     * IVariable.getHelpText.
     */
    private IConfigurableHelpTextProvider helpTextProvider;

    public IvyClassLabelProvider() {
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        if (columnIndex == 0) {
            if (element instanceof IVariable) {
                element = ((IVariable)element).getType();
            }
        }
        //TODO Add images
        return null;
    }

    /**
     * Single-column callers get the column 0 result, so both image paths give the same answer.
     */
    public Image getImage(Object element) {
        return getColumnImage(element, 0);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Example: a variable named "amount" whose type's simple name is "Number" gives "amount"
        // in column 0 and "Number" in column 1.
        if (element instanceof IVariable) {
            if (columnIndex == 0) {
                return ((IVariable)element).getName();
            }
            return ((IVariable)element).getType().getSimpleName();
        } else if (element instanceof IIvyClass<?>) {
            return ((IIvyClass<?>)element).getSimpleName();
        }
        return null;
    }

    /**
     * Yields the variable name, the same column 0 text the tree filter joins with dots to build
     * paths such as "in.customer".
     */
    public String getText(Object element) {
        return getColumnText(element, 0);
    }

    @Override
    public String getToolTipText(Object element, int columnIndex) {
        if (element instanceof IVariable) {
            if (columnIndex == 0) {
                return ((IVariable)element).getHelpText(helpTextProvider);
            } else {
                return ((IVariable)element).getType().getName();
            }
        }
        // Anything that is not an IVariable must be an IIvyClass, or this cast throws
        // ClassCastException.
        IIvyClass<?> ivyClass = (IIvyClass<?>)element;
        return ivyClass.getName();
    }

    public void addListener(ILabelProviderListener listener) {
        // not needed
    }

    public void dispose() {
        // nothing to do
    }

    /**
     * Returning false means no property change alone makes the viewer relabel an element.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
        // nothing to do
    }

    public void setHelpTextProvider(JavadocTooltipProvider helpTextProvider) {
        this.helpTextProvider = helpTextProvider;
    }
}
