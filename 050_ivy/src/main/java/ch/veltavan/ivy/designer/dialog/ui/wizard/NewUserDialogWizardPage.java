/*
 * Wizard page that collects the project, namespace, name, view technology and layout for a new
 * user dialog into the shared NewUserDialogWizardData. createControl builds the composite and
 * registers this page as selection and modify listener on its widgets. Almost every change runs
 * verify, which first copies the widget state into the data object and then runs ordered checks,
 * stopping at the first one that fails. View layouts are loaded only for XHTML view technologies.
 * The last chosen view type is remembered in dialog settings under a key per technology. Three
 * flags mirror the "open after creation" checkboxes for the wizard to read.
 */
package ch.veltavan.ivy.designer.dialog.ui.wizard;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.JavaResourceHelper;
import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.view.IViewTechnologyDesignerUi;
import ch.veltavan.ivy.designer.ui.view.ViewTechnologyDesignerUiRegistry;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.designer.ui.wizard.ProjectLabelProvider;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.dialog.view.layout.ViewLayout;
import ch.veltavan.ivy.dialog.view.layout.ViewLayoutProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Wizard page for creating a new user dialog.
 * <p>
 * This wizard page collects the <b>data</b> for the given {@link NewUserDialogWizardData} for the wizard.
 */
@SuppressWarnings("restriction")
public class NewUserDialogWizardPage extends AbstractIvyResourceWizardPage
        implements SelectionListener, ModifyListener
{
	private static final Logger LOGGER = Logger.getClassLogger(NewUserDialogWizardPage.class);

  private NewUserDialogWizardPageComposite gui;
  private final NewUserDialogWizardData data;
  /**
   * Defaults match setResourcesToOpenFinally(null): only the view editor opens.
   */
  private boolean openViewEditor = true;
  private boolean openLogicEditor = false;
  private boolean openDataEditor = false;
  /**
   * Kept index-aligned with the entries of the view type combo; getSelectedViewLayout looks
   * entries up by combo index.
   */
  private List<ViewLayout> layouts = new ArrayList<>();
  /**
   * Starts as every registered view technology id. The list only reaches the GUI through
   * gui.initialize in createControl, so a replacement must be set before that call.
   */
  private List<String> selectableViewTechnologies = allViewTechIds();

  /**
   * Stream.toList yields an unmodifiable list of identifiers in registry order.
   */
  private static List<String> allViewTechIds()
  {
    return ViewTechnologyConfigurationRegistry
            .getInstance().getRegisteredViewTechnologies().stream()
            .map(IViewTechnologyConfiguration::getIdentifier).toList();
  }

  /**
   * @param data the data model for the generation
   */
  public NewUserDialogWizardPage(ISelection selection, NewUserDialogWizardData data) {
    super("wizardpage user dialog",
            "User Dialog",
            "Create a new user dialog. The interface, the view, the process\nand the data class will be generated automatically.",
            "wizard_new_ud.png", selection);
    this.data = data;
  }

  public void setSelectableViewTechnologies(List<String> viewTechnologies)
  {
    this.selectableViewTechnologies = viewTechnologies;
  }

  /**
   * A null set counts as VIEW only. The flags feed the checkbox states set in createControl, so
   * calling this afterwards changes the flags but not the checkboxes.
   */
  public void setResourcesToOpenFinally(EnumSet<IUserDialogCreator.DialogResource> resourcesToOpenFinally)
  {
    if (resourcesToOpenFinally == null)
    {
      resourcesToOpenFinally = EnumSet.of(IUserDialogCreator.DialogResource.VIEW);
    }
    openViewEditor = resourcesToOpenFinally.contains(IUserDialogCreator.DialogResource.VIEW);
    openLogicEditor = resourcesToOpenFinally.contains(IUserDialogCreator.DialogResource.LOGIC);
    openDataEditor = resourcesToOpenFinally.contains(IUserDialogCreator.DialogResource.DATA);
  }

  @Override
  public void createControl(final Composite parent)
  {
    parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    gui = new NewUserDialogWizardPageComposite(parent, 1);
    gui.initialize(selectableViewTechnologies);

    // Listeners are attached before the widgets are filled below, so filling the namespace text
    // already runs verify through modifyText.
    gui.getProjectComboViewer().getCombo().addSelectionListener(this);
    for (Button viewTechnologyRadioButton : gui.getViewTechnologyRadioGroup())
    {
      viewTechnologyRadioButton.addSelectionListener(this);
    }
    // The view type combo gets its own listener: it rebuilds the layout combo for the chosen view
    // type before verifying.
    gui.getViewTypeCombo().addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        updateLayouts(getSelectedViewLayout());
        verify();
      }
    });
    gui.getLayoutCombo().addSelectionListener(this);
    gui.getRdNamespaceText().addModifyListener(this);
    gui.getRdNameText().addModifyListener(this);
    gui.getOpenDataclassCheckBox().addSelectionListener(this);
    gui.getOpenPanelCheckBox().addSelectionListener(this);
    gui.getOpenProcessCheckBox().addSelectionListener(this);

    setControl(gui);

    parent.addHelpListener(ev -> DesignerHelp.newUserDialogWizard());

    ComboViewer projectViewer = gui.getProjectComboViewer();
    projectViewer.setLabelProvider(new ProjectLabelProvider());
    // Pre-selects the project derived from the workbench selection, if any.
    IvyWizardHelper.fillProjectSelectionCombo(projectViewer, getSelectedIvyProject());
    // Order matters: the namespace default uses the selected project, and updateViewLayouts reads
    // the view technology set just before it.
    initializeNamespaceText();
    initializeViewTechnology();
    updateViewLayouts();

    gui.getOpenPanelCheckBox().setSelection(openViewEditor);
    gui.getOpenProcessCheckBox().setSelection(openLogicEditor);
    gui.getOpenDataclassCheckBox().setSelection(openDataEditor);

    gui.getHtmlLayoutPreferencesLink().addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        openHtmlTemplatePreferences();
      }

      private void openHtmlTemplatePreferences()
      {
        String pageId = "org.eclipse.wst.html.ui.preferences.templates";
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), pageId, new String[]{pageId}, null);
        // Widens the preference dialog to 1000 pixels and keeps its current height.
        dialog.getShell().setSize(1000, dialog.getShell().getSize().y);
        dialog.open();
        // Re-reads the layouts after the preference dialog returns from open.
        updateViewLayouts();
      }
    });

    verify();
  }

  /**
   * For a non-XHTML technology, layouts becomes empty and the preferences link is hidden. The
   * layout combo is refreshed only when the chosen index exists. For example, with no layouts the
   * selection is 0 and 0 > 0 fails, so the layout combo keeps its previous entries.
   */
  private void updateViewLayouts()
  {
    boolean isXhtml = IvyConstants.ViewTechnology.XHTML.contains(getViewTechnologyId());
    layouts = isXhtml ? getViewLayouts() : List.of();
    gui.getHtmlLayoutPreferencesLink().setVisible(isXhtml);
    int selection = updateViewTypes();
    if (layouts.size() > selection)
    {
      updateLayouts(layouts.get(selection));
    }
  }

  /**
   * Returns the combo index of the layout name stored for the current technology, or 0 when none
   * matches. If a name occurs twice, the later index wins.
   */
  private int updateViewTypes()
  {
    gui.getViewTypeCombo().removeAll();
    String selectedLayoutName = getDialogSettings().get(getViewLayoutSettingsKey());
    int selection = 0;
    int index = 0;
    for (ViewLayout viewLayout : layouts )
    {
      String layoutName = viewLayout.getLayoutName();
      gui.getViewTypeCombo().add(layoutName);
      if (layoutName.equals(selectedLayoutName))
      {
        selection = index;
      }
      index++;
    }

    gui.getViewTypeCombo().select(selection);
    return selection;
  }

  private void updateLayouts(ViewLayout viewLayout)
  {
    gui.getLayoutCombo().removeAll();
    for (String layout : viewLayout.getLayouts())
    {
      gui.getLayoutCombo().add(layout);
    }

    // Selects the first layout; SWT ignores select(0) on an empty combo.
    gui.getLayoutCombo().select(0);
  }

  private List<ViewLayout> getViewLayouts()
  {
    String viewTechId = getViewTechnologyId();
    IIvyProject ivyProject = IvyWizardHelper.getProjectFromCombo(gui.getProjectComboViewer());
    IViewTechnologyDesignerUi viewTech = ViewTechnologyDesignerUiRegistry.getViewTechnology(viewTechId);

    // A null project is passed through as null to the layout provider.
    var project = Optional.ofNullable(ivyProject).map(IIvyProject::project).orElse(null);
    // Only designer UIs that implement ViewLayoutProvider supply layouts; any other technology
    // yields an empty list.
    if (viewTech instanceof ViewLayoutProvider viewProvider)
    {
      var viewLayoutProvider = viewProvider.getViewLayoutProvider();
      return viewLayoutProvider.getViewLayouts(project);
    }
    return List.of();
  }

  private String getViewTechnologyId()
  {
    String viewTechnology = gui.getViewTechnologyIdentifier();
    // An empty identifier falls back to "JSF", so the settings key and layout lookup still get a
    // technology id.
    if (StringUtils.isEmpty(viewTechnology))
    {
      return "JSF";
    }
    return viewTechnology;
  }

  private void initializeNamespaceText()
  {
    try
    {
      // select logic to use: selection namespace first, otherwise the default namespace
      String namespace = findNamespaceOfSelectedUserDialog();
      // findNamespaceOfSelectedUserDialog returns "" rather than null when nothing fits, so
      // without a project the text is set to "".
      if(StringUtils.isBlank(namespace) && getSelectedIvyProject()!=null) {
        var manager = IProjectDataClassManager.of(getSelectedIvyProject().project());
        namespace = manager.getDefaultNamespace();
      }
      gui.getRdNamespaceText().setText(namespace);
      gui.getRdNameText().forceFocus();
    }
    catch (ResourceDataModelException ex)
    {
      // On failure the namespace text is left untouched and focus is not moved.
      LOGGER.error("failed to initialize default namespace", ex);
    }
  }

  private void initializeViewTechnology()
  {
    String viewTechnology = getDialogSettings().get("ViewTechnology");
    if (viewTechnology != null)
    {
      gui.setViewTechnologyIdentifier(viewTechnology);
    }
    else
    {
      ViewTechnologyConfigurationRegistry registry = ViewTechnologyConfigurationRegistry.getInstance();
      // Without a saved choice, the first registered technology is used; this needs at least one
      // registered technology.
      gui.setViewTechnologyIdentifier(registry.getRegisteredViewTechnologies().get(0).getIdentifier());
    }
  }

  /**
   * Works on the project-relative path of the selected resource and returns "" outside every view
   * technology source folder. Example: a/b/Dlg/Dlg.xhtml under a source folder loses the folder
   * segment, then is treated as a file because its last segment has a dot. It then loses two
   * segments, giving "a.b". A selected user dialog folder loses one segment; any other folder is
   * kept whole.
   */
  private String findNamespaceOfSelectedUserDialog() throws ResourceDataModelException
  {
    String pathString = "";
    IResource selectedResource = getSelectedResource();
    if (selectedResource != null)
    {
      IPath path = selectedResource.getProjectRelativePath();
      if (isUserDialogSourceFolderPath(path))
      {
        // Strips exactly one leading segment, the source folder matched by the prefix test.
        path = path.removeFirstSegments(1);
        if (isUserDialogFile(path))
        {
          path = path.removeLastSegments(2);
        }
        else if (isUserDialogFolder(selectedResource))
        {
          path = path.removeLastSegments(1);
        }
        pathString = path.toString().replace('/', '.');
      }
    }
    return pathString;
  }

  private boolean isUserDialogFolder(IResource selectedResource) throws ResourceDataModelException
  {
    IResourceDataModel dataModel = IResourceDataModelProviderManager.instance().getResourceDataModel(selectedResource);
    return dataModel instanceof IUserDialog;
  }

  /**
   * Purely lexical: any last segment containing a dot counts as a file.
   */
  private boolean isUserDialogFile(IPath path)
  {
    if (path.isEmpty() || !path.lastSegment().contains("."))
    {
      return false;
    }
    return true;
  }

  private boolean isUserDialogSourceFolderPath(IPath path)
  {
    ViewTechnologyConfigurationRegistry registry = ViewTechnologyConfigurationRegistry.getInstance();
    for (IViewTechnologyConfiguration viewTech : registry.getRegisteredViewTechnologies())
    {
      if (viewTech.getSourceFolder().isPrefixOf(path))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public IIvyProject getSelectedIvyProject()
  {
    try
    {
      return super.getSelectedIvyProject();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Could not access selected project.", ex);
      return null;
    }
  }

  /**
   * Set all message, enablement...
   */
  private void verify()
  {
    // updateDataModel runs first so every check sees the current widget values. The page is marked
    // incomplete and both message kinds are cleared up front, so an early return leaves only that
    // one message and an incomplete page.
    updateDataModel();
    setPageComplete(false);
    setMessage(null, IMessageProvider.ERROR);
    setMessage(null, IMessageProvider.WARNING);

    if (data.getProject() == null)
    {
      setMessage("Please select a project.", IMessageProvider.ERROR);
      return;
    }
    IProject project = data.getProject().getProject();
    if (!isProjectVisibleFromCallingProcess())
    {
      setMessage("Selected project '" + data.getProject().getName() +
        "' is not required by project '" + IvyProjectNavigationUtil.getIvyProject(data.getCallingProcess()).getName() +
        "' of calling process '" + data.getCallingProcess().getPath() + "'",
        IMessageProvider.ERROR);
      return;
    }

    FormatCheckMessage result;
    JavaResourceHelper.Message message;

    String dialogNamespace = data.getPanelGenData().getUserDialogNamespace();
    String dialogName = data.getPanelGenData().getUserDialogName();

    // Format errors are shown as warnings, yet they still block completion because the method
    // returns before setPageComplete(true).
    result = CommonFormats.USERDIALOG_NAMESPACE.getValidationMessage(dialogNamespace);
    if (result.isError())
    {
      setMessage("Namespace: " + result, IMessageProvider.WARNING);
      return;
    }

    message = JavaResourceHelper.testPackageName(project, dialogNamespace);
    if (JavaResourceHelper.Status.EXISTING_IGNORECASE.equals(message.getStatus()))
    {
      setMessage("Namespace already exists with different case: " + message.getMessage(), IMessageProvider.ERROR);
      return;
    }

    // Rejects a namespace that is itself the id of an existing user dialog in the project.
    if (isUserDialogFolder(dialogNamespace))
    {
      setMessage("Namespace is equal to the ID of a existing User Dialog.\nChoose another namespace.", IMessageProvider.ERROR);
      return;
    }

    // getText never returns null, so only the empty string needs this check.
    if (dialogName.length() == 0)
    {
      setMessage("User Dialog name must be specified.", IMessageProvider.ERROR);
      return;
    }

    result = CommonFormats.USERDIALOG_NAME.getValidationMessage(dialogName);
    if (result.isError())
    {
      setMessage("Name: " + result, IMessageProvider.WARNING);
      return;
    }

    // Example: namespace a.b and name Dlg require that neither package a.b.Dlg nor class Dlg in
    // package a.b already exists in the project.
    message = JavaResourceHelper.testPackageName(project, dialogNamespace + "." + dialogName);
    if (!message.equals(JavaResourceHelper.MESSAGE_NONEXISTING))
    {
      setMessage("A User Dialog with the same namespace and name already exists.", IMessageProvider.ERROR);
      return;
    }

    message = JavaResourceHelper.testClassName(project, dialogNamespace, dialogName);
    if (!message.equals(JavaResourceHelper.MESSAGE_NONEXISTING))
    {
      setMessage("A Java class with the same namespace and name already exists.", IMessageProvider.ERROR);
      return;
    }

    setMessage(null);
    setPageComplete(true);
  }

  private boolean isProjectVisibleFromCallingProcess()
  {
    // Without a calling process, any project is acceptable.
    if (data.getCallingProcess() == null)
    {
      return true;
    }
    return IvyProjectUtil.isTargetProjectVisibleFromCaller(data.getCallingProcess(), data.getProject());
  }

  /**
   * Copies the widget values without checking them; the view layout is null when the view type
   * combo has no selection.
   */
  private void updateDataModel()
  {
    data.setProject(IvyWizardHelper.getProjectFromCombo(gui.getProjectComboViewer()));
    data.getPanelGenData().setUserDialogName(gui.getRdNameText().getText());
    data.getPanelGenData().setViewLayout(getSelectedViewLayout());
    data.getPanelGenData().setLayout(getSelectedLayout());
    data.getPanelGenData().setUserDialogNameSpace(gui.getRdNamespaceText().getText());
    data.getPanelGenData().setViewTechnology(gui.getViewTechnologyIdentifier());
  }

  /**
   * Treats the namespace as a candidate user dialog id. A missing project or a
   * ResourceDataModelException both count as no match.
   */
  private boolean isUserDialogFolder(String dialogNamespace)
  {
    IIvyProject project = data.getProject();
    if (project != null)
    {
      String potentialUserDialogId = dialogNamespace;
      try
      {
        return IProjectUserDialogManager.of(project.project()).findUserDialog(potentialUserDialogId) != null;
      }
      catch (ResourceDataModelException ex)
      {
        return false;
      }
    }
    return false;
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e)
  {
    // Default selection, for example Enter in a combo, is handled like a normal selection.
    widgetSelected(e);
  }

  /**
   * Verify the setting. Called by all controls of this page.
   */
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Checkbox clicks only refresh the three open flags and skip verify. Radio buttons report both
    // selection and deselection: a selection rebuilds the layouts and verifies, while a
    // deselection stores the current view type choice in the settings.
    if (e.widget instanceof Button && (e.widget.getStyle() & SWT.CHECK) > 0)
    {
      openViewEditor = gui.getOpenPanelCheckBox().getSelection();
      openLogicEditor = gui.getOpenProcessCheckBox().getSelection();
      openDataEditor = gui.getOpenDataclassCheckBox().getSelection();
    }
    else if (gui.getViewTechnologyRadioGroup().indexOf(e.widget) >= 0)
    {
      if (((Button) e.getSource()).getSelection())
      {
        updateViewLayouts();
        verify();
      }
      else
      {
        saveViewLayoutUserSelection();
      }
    }
    else
    {
      verify();
    }
  }

  /**
   * Verify the setting. Called by the namespace and name text fields on every change.
   */
  @Override
  public void modifyText(ModifyEvent e)
  {
    verify();
  }

  public boolean isOpenViewEditor()
  {
    return openViewEditor;
  }

  public boolean isOpenLogicEditor()
  {
    return openLogicEditor;
  }

  public boolean isOpenDataEditor()
  {
    return openDataEditor;
  }

  /**
   * Persists the view technology and view type so that initializeViewTechnology and
   * updateViewTypes can restore them next time.
   */
  void saveUserSelections()
  {
    getDialogSettings().put("ViewTechnology", gui.getViewTechnologyIdentifier());
    saveViewLayoutUserSelection();
  }

  private void saveViewLayoutUserSelection()
  {
    ViewLayout viewLayout = getSelectedViewLayout();
    // Stores null when no view type is selected.
    String viewLayoutName = viewLayout != null ? viewLayout.getLayoutName() : null;
    getDialogSettings().put(getViewLayoutSettingsKey(), viewLayoutName);
  }

  private ViewLayout getSelectedViewLayout()
  {
    Combo layoutCombo = gui.getViewTypeCombo();
    int selectionIndex = layoutCombo.getSelectionIndex();
    if (selectionIndex >= 0)
    {
      // Relies on layouts matching the combo entries as filled by updateViewTypes.
      return layouts.get(selectionIndex);
    }
    return null;
  }

  private String getSelectedLayout()
  {
    // The combo text; empty when nothing is selected.
    return gui.getLayoutCombo().getText();
  }

  private String getViewLayoutSettingsKey()
  {
    // For example, "JSF_view_type" when no technology identifier is set.
    return getViewTechnologyId() + "_view_type";
  }
}
