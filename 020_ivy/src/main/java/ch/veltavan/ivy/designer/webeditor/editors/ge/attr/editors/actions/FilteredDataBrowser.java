/*
 * Data browser variant that shows the variables in a LeafDataBeanBrowser restricted by a viewer
 * filter from the subclass. It keeps DataBrowserAction's lookup of dialog and variables and
 * replaces only how the dialog is built.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.DataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data.LeafDataBeanBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ViewerFilter;

public abstract class FilteredDataBrowser extends DataBrowserAction {
  /**
   * Given once at construction and applied to every dialog this action builds.
   */
  private final ViewerFilter fFilter;

  public FilteredDataBrowser(IAttributeEditorPart inputComposite, ViewerFilter filter) {
    super(inputComposite);
    fFilter = filter;
  }

  @Override
  protected DataBeanBrowser createBrowserDialog(List<IVariable> variables, IUserDialog userDialog) {
    LeafDataBeanBrowser dialog =
            new LeafDataBeanBrowser(getShell(), variables, userDialog.getProcessModelVersion().project());

    // Preselects the bean named by the current expression when it is non-empty, then applies the
    // filter.
    String dataBeanName = BindingUtil.getExpressionContent(getParent().getValue());
    if (StringUtils.isNotEmpty(dataBeanName)) {
      dialog.setSelectedBean(dataBeanName);
    }
    dialog.setFilter(fFilter);
    return dialog;
  }
}
