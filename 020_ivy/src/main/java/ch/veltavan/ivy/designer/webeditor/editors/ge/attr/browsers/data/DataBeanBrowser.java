/*
 * Dialog for picking a data binding in a project, titled "Set data binding", whose content is a
 * DataBeanSelector and which adds an Unbind button on the left. The selector exists only after the
 * dialog contents are created, so setSelectedBean, setFilter and getSelectorContent need create()
 * to have run. Unbind closes with return code UNBIND. getSelection turns the picked bean into a
 * binding expression, or "" when the selection is too short.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.data;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.IBrowserConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.util.DataBeanSelector;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.project.model.Project;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DataBeanBrowser extends AbstractSelectionDialog {

  public static final String DIALOG_TITLE = "Set data binding";
  /**
   * Null until createSelectionDialogContent runs during dialog creation.
   */
  private DataBeanSelector selectorContent;
  private final Project project;

  public DataBeanBrowser(Shell parentShell, Project project) {
    super(parentShell);
    this.project = project;
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent) {
    getShell().setText(DIALOG_TITLE);
    selectorContent = new DataBeanSelector(this, parent, SWT.NONE, project);
    selectorContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return selectorContent;
  }

  public void setSelectedBean(String selectedBean) {
    selectorContent.setSelectedBean(selectedBean);
    // Unbind is enabled only for a non-empty bean; until this is called, the button keeps its
    // default enabled state from creation.
    getButton(IBrowserConstants.UNBIND).setEnabled(StringUtils.isNotEmpty(selectedBean));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parentComp) {
    // Creating Unbind before the parent's buttons puts it first in the bar.
    createButtonUnbind(parentComp);
    super.createButtonsForButtonBar(parentComp);
  }

  private void createButtonUnbind(Composite parentComp) {
    ((GridLayout) parentComp.getLayout()).makeColumnsEqualWidth = false;
    ((GridData) parentComp.getLayoutData()).horizontalAlignment = SWT.FILL;

    Button unbindButton = createButton(parentComp, IBrowserConstants.UNBIND, IBrowserConstants.BUTTON_UNBIND_TEXT, false);
    unbindButton.setToolTipText(IBrowserConstants.BUTTON_UNBIND_TOOLTIP);
    GridData layoutData = (GridData) unbindButton.getLayoutData();
    layoutData.horizontalAlignment = SWT.BEGINNING;
    // Left alignment plus grabbing the spare width keeps Unbind on the left and pushes the other
    // buttons right.
    layoutData.grabExcessHorizontalSpace = true;
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == IBrowserConstants.UNBIND) {
      unbindPressed();
    }
    else {
      super.buttonPressed(buttonId);
    }
  }

  private void unbindPressed() {
    // Code 3 lets callers tell Unbind apart from OK and Cancel.
    setReturnCode(IBrowserConstants.UNBIND);
    close();
  }

  public void setFilter(ViewerFilter filter) {
    selectorContent.setFilter(filter);
  }
  
  public DataBeanSelector getSelectorContent() {
    return selectorContent;
  }

  @Override
  public Object getSelection() {
    String selectedBean = super.getSelection().toString();
    // Example: "data" (4 characters) gives "", while "data.person.name" is longer and becomes an
    // expression.
    if (selectedBean.length() > "data".length()) {
        return BindingUtil.getExpression(selectedBean);
    }
    return "";
  }
}
