/*
 * Variant of the data binding browser for data table values, reusing the parent's `show`, result
 * handling and commit logic. It only replaces how the selection dialog is built: a
 * `LeafDataBeanBrowser` over the same variables, narrowed by a `CollectionFilter`. Its initial
 * selection is read from whichever attribute `BindingUtil` reports as the element's data-class
 * attribute, rather than from the parent's stored value.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.filters.CollectionFilter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.designer.webeditor.helpers.IvyClassHelper;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.List;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class DataTableValueBrowser extends DataAttributeBrowser
{

  public DataTableValueBrowser(Composite parent, Element sourceElement)
  {
    super(parent, sourceElement);
  }

  @SuppressWarnings("rawtypes")
  @Override
  protected DataBeanBrowser createAttributeBrowserDialog(IUserDialog userDialog)
  {
    List<IVariable> variables = DataBindingUtil.getVariables(userDialog);
    // Returning null keeps the parent's behaviour of showing the build-path error instead of a
    // dialog.
    if (variables != null)
    {
      LeafDataBeanBrowser selectAttrDialog = new LeafDataBeanBrowser(
          getShell(),
          variables,
          userDialog.getProcessModelVersion().project());
      // Restricts the viewer to collection-typed entries, with `IvyClassHelper.ANY_CLASS` given as
      // the element class.
      ViewerFilter collectionFilter = new CollectionFilter(IvyClassHelper.ANY_CLASS);
      selectAttrDialog.setFilter(collectionFilter);
      // The attribute name is chosen per element, so the initial selection follows that
      // attribute's current binding and not `fValue` or the "value" attribute.
      String bindAttribute = BindingUtil.getSupportedDataClassAttribute(getSourceElement());
      String selectBean = BindingUtil.getExpressionContent(getSourceElement().getAttribute(bindAttribute));
      selectAttrDialog.setSelectedBean(selectBean);
      // Unlike the parent, this neither calls `create()` nor disables help; JFace `open()` creates
      // the shell itself when none exists yet.
      return selectAttrDialog;
    }
    return null;
  }

}
