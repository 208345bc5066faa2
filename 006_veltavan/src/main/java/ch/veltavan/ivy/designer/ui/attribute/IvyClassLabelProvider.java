/*
 * Gives each variable or class in the attribute tree its icon, column text and tooltip. A variable
 * shows its name in column 0 and its type's simple name in every other column, and its icon is
 * taken from its type. getImage and getText delegate to column 0, so the tree label and the dotted
 * path strings built by the filter both use the Name column text. The icon context mode and the
 * help text provider are injected later through the setters, and both stay null until those
 * setters run.
 */
package ch.veltavan.ivy.designer.ui.attribute;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyClassIconProvider;
import ch.veltavan.ivy.guiComponents.completors.JavadocTooltipProvider;
import ch.veltavan.ivy.guiComponents.swt.viewers.ToolTipTableColumnLabelProvider;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Takes care of correct icon and label setup for every {@link IVariable} or
 * {@link IIvyClass} in a attribute tree.
 * <p>
 * To support Dialogs/Window with HTML capability see
 * {@link #setHelpTextProvider(JavadocTooltipProvider)}
 * </p>
 * 
 */
public class IvyClassLabelProvider extends ToolTipTableColumnLabelProvider
{
  /**
   * Passed to IvyClassIconProvider.getIconSWT unchanged; it is null until setContextMode is
   * called.
   */
  private IvyClassIconProvider.Mode contextMode;
  /**
   * Passed to IVariable.getHelpText for column-0 tooltips; it is null until setHelpTextProvider is
   * called.
   */
  private IConfigurableHelpTextProvider helpTextProvider;

  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    if (columnIndex == 0)
    {
      // The variable is swapped for its type, so a variable's icon shows the kind of value it
      // holds rather than anything about the variable itself.
      if (element instanceof IVariable)
      {
        var parentVar = (IVariable) element;
        element = parentVar.getType();
      }

      if (element instanceof IIvyClass)
      {
        var t = (IIvyClass<?>) element;
        Image image = IvyClassIconProvider.getIconSWT(t, contextMode);
        return image;
      }
    }
    // Only column 0 carries an icon; other columns and unknown element types get no image.
    return null;
  }

  @Override
  public Image getImage(Object element)
  {
    return getColumnImage(element, 0);
  }

  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    // For example, a variable named "amount" gives "amount" in the Name column and its type's
    // simple name in the Type column.
    if (element instanceof IVariable)
    {
      var variable = (IVariable) element;
      if (columnIndex == 0) {
        return variable.getName();
      }
      else {
        return variable.getType().getSimpleName();
      }

    }
    if (element instanceof IIvyClass)
    {
      var ivyClass = (IIvyClass<?>)element;
      return ivyClass.getSimpleName();
    }
    // Elements that are neither a variable nor a class get no text.
    return null;
  }

  @Override
  public String getText(Object element)
  {
    return getColumnText(element, 0);
  }
  
  @Override
  public String getToolTipText(Object element, int columnIndex)
  {
    if (element instanceof IVariable) {
      var variable = (IVariable) element;
      if (columnIndex == 0) {
        // The Name column tooltip shows the variable's help text, produced through the injected
        // provider.
        return variable.getHelpText(helpTextProvider);
      }
      else {
        // Other columns show the type's getName, while the cell itself shows getSimpleName.
        return variable.getType().getName();
      }
    }
    
    // Any element that is not a variable must be an IIvyClass; anything else fails this cast.
    var ivyClass = (IIvyClass<?>) element;
    return ivyClass.getName();
  }

  @Override
  public void addListener(ILabelProviderListener listener)
  {
  }

  @Override
  public void dispose()
  {
  }

  /**
   * No property change ever triggers a label update; labels are only refreshed by a viewer
   * refresh.
   */
  @Override
  public boolean isLabelProperty(Object element, String property)
  {
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener)
  {
  }

  public void setContextMode(IvyClassIconProvider.Mode mode)
  {
    this.contextMode = mode;
  }
  
  /**
   * Set {@link JavadocTooltipProvider} to provide
   * a Javadoc {@link #helpTextProvider} by {@link IVariable#getHelpText(IConfigurableHelpTextProvider)}
   * 
   * @param helpTextProvider
   */
  public void setHelpTextProvider(JavadocTooltipProvider helpTextProvider)
  {
    this.helpTextProvider = helpTextProvider;
  }
}
