/*
 * Wizard page laid out as three rows in a three-column grid: a project combo, an Html Dialog
 * identifier field with a chooser button, and a view name field. Every edit or selection runs
 * verify, which clears old messages and checks the fields in a fixed order. It marks the page
 * complete only when all checks pass. The wizard then reads getUserDialog and getJsfViewName to
 * create the file. getUserDialog resolves the typed identifier against the selected project on
 * each call, so verify relies on the project check coming first.
 */
package ch.veltavan.ivy.designer.dialog.jsf.ui;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.UserDialogSelectionDialog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.IvyRuntimeException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for creation of new Html Dialog views
 */
public class NewJsfViewWizardPage extends AbstractIvyResourceWizardPage
{
  private ComboViewer fTargetProjectCombo;
  private Text htmlDialogNameText;
  private Text jsfViewNameText;

  protected NewJsfViewWizardPage(ISelection selection)
  {
    super("wizardPage.jsfViewFile", "Html Dialog View", "Create a new Html Dialog view", "new_jsf_view.png", selection);
  }

  @Override
  public void createControl(Composite parent)
  {
    try
    {
      Composite container = new Composite(parent, SWT.NULL);
      GridLayout layout = new GridLayout();
      container.setLayout(layout);
      // Three columns hold a label, a field and a third cell. The third cell holds the dialog
      // chooser button or is covered by a field spanning two columns.
      layout.numColumns = 3;
      layout.verticalSpacing = 9;
      createProjectSection(container);
      createHtmlDialogSection(container);
      createJsfViewName(container);
      setControl(container);
      // The page starts incomplete; only a successful verify run, triggered by a later edit or
      // selection, can complete it.
      setPageComplete(false);
      parent.addHelpListener(e -> DesignerHelp.htmlDialogMultiViews());

    }
    catch (Exception ex)
    {
      // Any failure while building the controls is rethrown unchecked, wrapped in
      // IvyRuntimeException.
      throw new IvyRuntimeException(ex);
    }
  }

  private void createHtmlDialogSection(Composite container)
  {
    GridData gd;
    gd = new GridData(GridData.FILL_HORIZONTAL);

    IvyWizardHelper.createLabel(container, "&Html Dialog:");
    // Prefills the field with what findNamespaceOfSelectedResource yields for the src_hd path.
    // This happens before the modify listener is attached, so prefilling does not run verify.
    String htmlDialogName = findHtmlDialogName();
    htmlDialogNameText = IvyWizardHelper.createTextField(container, SWT.SINGLE | SWT.BORDER, gd,
            htmlDialogName);
    htmlDialogNameText.addModifyListener(e -> verify());
    Button button = IvyWizardHelper.createSmartButton(container, (Image) IconFactory.get(container).getIvyUserDialog16());
    // A click and a default selection both open the same chooser.
    button.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        selectHtmlDialog();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        selectHtmlDialog();
      }
    });
  }

  private String findHtmlDialogName()
  {
    return findNamespaceOfSelectedResource(new Path("src_hd"));
  }

  private void createProjectSection(Composite container)
  {
    GridData gd;
    gd = new GridData(GridData.FILL_HORIZONTAL);
    // Spans the field and button columns since the project row has no button.
    gd.horizontalSpan = 2;
    IvyWizardHelper.createLabel(container, "&Project Name:");
    fTargetProjectCombo = IvyWizardHelper.createProjectSelectionCombo(this, container, SWT.SINGLE
            | SWT.BORDER, gd);
    fTargetProjectCombo.addSelectionChangedListener(event -> verify());
  }

  protected void createJsfViewName(Composite container)
  {
    GridData gd;
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    IvyWizardHelper.createLabel(container, "&View Name:");
    jsfViewNameText = IvyWizardHelper.createTextField(container, SWT.SINGLE | SWT.BORDER, gd, null);
    jsfViewNameText.setFocus();
    jsfViewNameText.addModifyListener(e -> verify());
  }

  /**
   * Validates the entered values and completes the page only if all are valid.
   */
  protected void verify()
  {
    // Resets first so a stale error from an earlier run never stays after the input is fixed.
    setPageComplete(false);
    setMessage(null, IMessageProvider.ERROR);
    setMessage(null, IMessageProvider.WARNING);
    if (getTargetProject() == null)
    {
      setMessage("Please select a project.", IMessageProvider.ERROR);
    }
    else if (checkHtmlDialogExists())
    {
      setMessage("Please enter an identifier of an existing Html Dialog.", IMessageProvider.ERROR);
    }
    else if (StringUtils.isBlank(getJsfViewName()))
    {
      setMessage("Please enter a View Name", IMessageProvider.ERROR);
    }
    else
    {
      // Format is checked before existence, so a file name is built only from a name that passed
      // JSF_VIEW_NAME validation.
      FormatCheckMessage message = CommonFormats.JSF_VIEW_NAME.getValidationMessage(getJsfViewName());
      if (message.isError())
      {
        setMessage(message.toString(), IMessageProvider.ERROR);
      }
      else if (checkViewAlreadyExists())
      {
        setMessage("View already exists. Please enter a different View Name.", IMessageProvider.ERROR);
      }
      else
      {
        setPageComplete(true);
      }
    }
  }

  /**
   * Checks whether a JSF Html Dialog with the entered identifier is missing.
   * 
   * @return true if no such Html Dialog exists
   */
  private boolean checkHtmlDialogExists()
  {
    IUserDialog userDialog = getUserDialog();
    // Returns false only for a found dialog whose view technology id is exactly JSF. An unknown
    // identifier or a dialog of any other technology, JSFOffline included, yields true, which
    // verify reports as an error.
    if (userDialog != null && "JSF".equals(userDialog.getViewTechnologyId()))
    {
      return false;
    }
    return true;
  }
  
  private boolean checkViewAlreadyExists() 
  {
    IUserDialog userDialog = getUserDialog();
    // The dialog's resource is cast to a folder; for view name Main this checks whether Main.xhtml
    // exists inside it.
    IFolder folder = (IFolder)userDialog.getResource();
    IFile file = folder.getFile(getJsfViewName()+".xhtml");
    return file.exists();
  }

  public IUserDialog getUserDialog()
  {
    try
    {
      // Looks the identifier up in the selected project's dialog manager; a
      // ResourceDataModelException is rethrown unchecked.
      return IProjectUserDialogManager.of(getTargetProject().project()).
              findUserDialog(htmlDialogNameText.getText());
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  public String getJsfViewName()
  {
    return jsfViewNameText.getText();
  }

  private IIvyProject getTargetProject()
  {
    return IvyWizardHelper.getProjectFromCombo(fTargetProjectCombo);
  }

  private void selectHtmlDialog()
  {
    UserDialogSelectionDialog.UserDialogContentFilter filter = new UserDialogSelectionDialog.UserDialogContentFilter();
    // The chooser lists only JSF-based dialogs of the current project, hiding required-project and
    // overriding dialogs.
    filter.viewTechnologyIdentifiers = IvyConstants.ViewTechnology.JSFBASED;
    filter.changableViewTechnologyFilters = IvyConstants.ViewTechnology.JSFBASED;
    filter.showDialogsFromRequiredProjects = false;
    filter.showDialogsOfCurrentProject = true;
    filter.showOverridingDialogs = false;
    SelectionResult<IUserDialog> choosenUserDialog = UserDialogSelectionDialog
            .create(getShell(), getTargetProject())
            .filter(filter)
            .open();
    if (choosenUserDialog.isOk())
    {
      // Setting the text fires the modify listener, so verify reruns with the chosen dialog's id.
      htmlDialogNameText.setText(choosenUserDialog.getSelection().getId());
    }
  }
}
