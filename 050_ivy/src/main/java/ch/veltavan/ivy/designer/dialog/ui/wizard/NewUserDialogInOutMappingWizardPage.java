/*
 * Second page of the new User Dialog wizard: it determines the caller data class, builds an in/out
 * mapping model for it, shows that model in a mapping tree and stores it in the data object it
 * shares with the wizard. createControl builds the widgets and fills in a default class, and every
 * edit of the class field calls updateMappingArea. Each time the page becomes visible, a
 * page-changed listener refreshes the UI column, the default class and the selector's project,
 * since the first page may have changed them. Page completion follows class resolution and the
 * model's validation result.
 */
package ch.veltavan.ivy.designer.dialog.ui.wizard;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.client.DataClassEditorClient;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.inoutmapping.InOutDataMappingTableTree;
import ch.veltavan.ivy.guiComponents.swt.inoutmapping.InOutMappingTargetArtifact;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.DataClassNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.IInOutMappingListener;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.validation.ValidationResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Wizard page to define the caller data and the data mapping of new User Dialogs.
 */
public class NewUserDialogInOutMappingWizardPage extends AbstractIvyResourceWizardPage implements ISourceClassAddedListener
{

  /**
   * Always shown. getDescription appends DEFAULT_DESCRIPTION_UI for JSF view technologies.
   */
  private static final String DEFAULT_DESCRIPTION_MAPPING = "Define which data is transfered from the calling process to the User Dialog (In) and vice versa (Out).";
  /**
   * Starts with a space because it is appended directly to DEFAULT_DESCRIPTION_MAPPING.
   */
  private static final String DEFAULT_DESCRIPTION_UI = " Define which data a user can enter or edit on the User Dialog (UI).";
  /**
   * Shared with the wizard and its other page; this page writes the mapping model into it, and the
   * wizard reads it when creating the dialog.
   */
  private final NewUserDialogWizardData data;
  private Composite baseComposite;
  private Label callerDataLabel;
  private Text callerDataClass;
  /**
   * Project in which the typed caller class name is resolved; evaluateDefaultCallerDataClass sets
   * it and getCallerIvyClass requires it.
   */
  private IIvyProject callerProject;
  /**
   * Last computed default, compared with the field text to tell whether the user has replaced it.
   */
  private String defaultCallerDataClass;
  private InOutDataMappingTableTree inOutDataMappingTree;
  private InOutMappingModel inOutDataMappingModel;
  /**
   * Models are cached per resolved class, so mapping edits survive switching to another class and
   * back.
   */
  private final Map<IIvyClass<?>, InOutMappingModel> loadedInOutMappingModels = new HashMap<IIvyClass<?>, InOutMappingModel>();
  private Link htmlTemplatePreferencesLink;
  private AddSourceClassAction selectCallerClassAction;


  public NewUserDialogInOutMappingWizardPage(ISelection selection, NewUserDialogWizardData data)
  {
    super("wizardpage user dialog", "User Dialog Data", "",
            "wizard_new_ud.png", selection);
    this.data = data;
  }

  @Override
  public void createControl(Composite parent)
  {
    baseComposite = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    baseComposite.setLayout(gridLayout);
    baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    setControl(baseComposite);

    Composite callerComposite = new Composite(baseComposite, SWT.NONE);
    GridLayout callerGridLayout = new GridLayout();
    callerGridLayout.numColumns = 3;
    callerComposite.setLayout(callerGridLayout);
    callerComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    callerDataLabel = new Label(callerComposite, SWT.NONE);
    callerDataLabel.setText("Caller Data:");

    callerDataClass = new Text(callerComposite, SWT.BORDER);
    callerDataClass.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    // Fires on every change of the text, so each keystroke re-resolves the class and may create a
    // model.
    callerDataClass.addModifyListener(e -> {
      updateMappingArea();
    });
    // A preset calling process fixes the caller class to that process's type, so both the field
    // and the selector are disabled.
    callerDataClass.setEnabled(data.getCallingProcess() == null);

    ToolBarManager toolBarManager = new ToolBarManager(SWT.HORIZONTAL);
    // The project known at this point may change on the first page; the page-changed listener
    // updates it.
    selectCallerClassAction = new AddSourceClassAction(data.getProject(), getShell(), this);
    selectCallerClassAction.setEnabled(data.getCallingProcess() == null);
    toolBarManager.add(selectCallerClassAction);
    toolBarManager.createControl(callerComposite);

    inOutDataMappingTree = new InOutDataMappingTableTree(baseComposite, InOutMappingTargetArtifact.USER_DIALOG);
    GridData gd = new GridData(GridData.FILL_BOTH);
    int ioHeaderHeight = 20;
    int ioMappingLineHeight = callerDataClass.getLineHeight() + 4;
    int initiallyDisplayedMappingRowCount = 8;
    // Height hint is the header plus eight rows; for example, with a line height of 15 each row is
    // 19 pixels, giving 20 + 19 * 8 = 172.
    gd.heightHint = ioHeaderHeight + (ioMappingLineHeight * initiallyDisplayedMappingRowCount);
    inOutDataMappingTree.setLayoutData(gd);


    createHtmlTemplateLink();
    // The cast requires the page to be hosted in a WizardDialog.
    addPageChangeListener();

    // Must come last: setting the text fires the modify listener, which uses the mapping tree
    // created above.
    initializeCallerDataClass();
  }

  private void createHtmlTemplateLink()
  {
    htmlTemplatePreferencesLink = new Link(baseComposite, SWT.NONE);
    htmlTemplatePreferencesLink.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    htmlTemplatePreferencesLink.setText("Templates for the UI fields are defined in the <a>HTML Templates</a> preferences as Form Fields.");
    htmlTemplatePreferencesLink.setVisible(true);
    htmlTemplatePreferencesLink.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        openHtmlTemplatePreferences();
      }

      private void openHtmlTemplatePreferences()
      {
        String pageId = "org.eclipse.wst.html.ui.preferences.templates";
        // Opens the dialog on that page only, with the page id as the sole entry of the page
        // filter.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), pageId, new String[]
        {
                pageId
        }, null);
        // Widens the dialog to 1000 pixels and keeps its height.
        dialog.getShell().setSize(1000, dialog.getShell().getSize().y);
        dialog.open();
      }
    });
  }

  private void addPageChangeListener()
  {
    ((WizardDialog) getContainer()).addPageChangedListener(event -> {
      // The listener sees every page change of the dialog, so it only acts when this page is
      // shown.
      if (event.getSelectedPage() == this)
      {
        boolean jsfTechnology = isJsfTechnology();
        inOutDataMappingTree.setVisibilityOfUiColumn(jsfTechnology);
        htmlTemplatePreferencesLink.setVisible(jsfTechnology);
        updateCallerDataClass();
        // Keeps the selector searching in the target project currently chosen on the first page.
        selectCallerClassAction.setIvyProject(data.getProject());
        setMessage(getDescription(), IMessageProvider.NONE);
      }
    });
  }

  private void initializeCallerDataClass()
  {
    defaultCallerDataClass = evaluateDefaultCallerDataClass();
    callerDataClass.setText(defaultCallerDataClass);
  }

  private void updateCallerDataClass()
  {
    // When the field still holds the last default, the user has not typed a class of their own, so
    // the default is recomputed from the current selection and project.
    if (defaultCallerDataClass.equals(callerDataClass.getText()))
    {
      // if user modified the default caller data class - than not replace it
      initializeCallerDataClass(); // replace default caller data class
    }
    else if (!IvyProjectUtil.isTargetProjectVisibleFromCaller(callerProject, data.getProject()))
    {
      initializeCallerDataClass(); // replace caller data class
    }

    // Runs whether or not the text was replaced, so the mapping reflects the current project and
    // class.
    updateMappingArea();
  }

  /**
   * Tries the preset calling process, then the selected process, the selected data class and the
   * data class in the active editor. A source is used only when its project is visible from the
   * target project, and each branch records callerProject. The fallback returns an empty name
   * resolved in the target project, and any exception is rethrown unchecked.
   */
  private String evaluateDefaultCallerDataClass()
  {
    try
    {
      if (data.getCallingProcess() != null)
      {
        // callerDataClass = process
        callerProject = IvyProjectNavigationUtil.getIvyProject(data.getCallingProcess());
        return data.getCallingProcess().getType();
      }

      IProcess process = ProcessNavigationUtil.getProcess(getSelectedResource());
      if (process != null && isUserDialogVisibleFromCaller(process))
      {
        // callerDataClass = process
        callerProject = IvyProjectNavigationUtil.getIvyProject(process);
        return process.getType();
      }

      IDataClass dataClass = DataClassNavigationUtil.getDataClass(getSelectedResource());
      if (dataClass != null && isUserDialogVisibleFromCaller(dataClass))
      {
        // callerDataClass = data class
        callerProject = IvyProjectNavigationUtil.getIvyProject(dataClass);
        return dataClass.getName();
      }

      IEditorPart activeEditor = EclipseUiUtil.getActiveEditor();
      if (activeEditor instanceof DataClassEditorClient)
      {
        DataClassEditorClient editor = (DataClassEditorClient) activeEditor;
        IDataClass editedClass = editor.getDataModel();
        if (isUserDialogVisibleFromCaller(editedClass))
        {
          // callerDataClass = data class
          callerProject = IvyProjectNavigationUtil.getIvyProject(editedClass);
          return editedClass.getName();
        }
      }

      // callerData not found and can't be set
      callerProject = data.getProject();
      return "";
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }

  }

  private boolean isUserDialogVisibleFromCaller(IResourceDataModel callerDataModel)
  {
    return IvyProjectUtil.isTargetProjectVisibleFromCaller(callerDataModel, data.getProject());
  }

  private void updateMappingArea()
  {
    // Blank or whitespace-only input clears the model, leaving the page complete with no mapping.
    String callerClassName = StringUtils.trimToEmpty(callerDataClass.getText());

    if (StringUtils.isEmpty(callerClassName))
    {
      inOutDataMappingModel = null;
    }
    else
    {
      IIvyClass<?> callerIvyClass = getCallerIvyClass();
      // An unresolvable name shows an error and blocks the page, and it returns before the shared
      // data or the tree are updated.
      if (callerIvyClass == null)
      {
        setMessage("Class could not be found or does not exists.", IMessageProvider.ERROR);
        setPageComplete(false);
        return;
      }

      // Reuses a cached model for this class, so earlier mapping edits are kept.
      inOutDataMappingModel = loadedInOutMappingModels.get(callerIvyClass);
      if (inOutDataMappingModel == null)
      {
        inOutDataMappingModel = InOutMappingModel.createModelFrom(callerIvyClass, data.getProject().project());
        // Only a newly created model gets a listener, so each model has exactly one, which
        // revalidates on every node change.
        inOutDataMappingModel.addInOutMappingListener(new InOutMappingListener());
        loadedInOutMappingModels.put(callerIvyClass, inOutDataMappingModel);
      }
    }

    data.setInOutDataMappingModel(inOutDataMappingModel);
    inOutDataMappingTree.setMappingModel(inOutDataMappingModel);
    // Resets the message and completion first; validateMappingModel may then mark the page
    // incomplete.
    setMessage(getDescription(), IMessageProvider.NONE);
    setPageComplete(true);
    if (inOutDataMappingModel != null)
    {
      validateMappingModel();
    }
  }

  @Override
  public String getDescription()
  {
    // Depends on the view technology chosen on the first page, so the text can change between
    // visits.
    if (isJsfTechnology())
    {
      return DEFAULT_DESCRIPTION_MAPPING + DEFAULT_DESCRIPTION_UI;
    }
    return DEFAULT_DESCRIPTION_MAPPING;
  }

  private boolean isJsfTechnology()
  {
    return IvyConstants.ViewTechnology.XHTML.contains(data.getPanelGenData().getViewTechnology());
  }

  private IIvyClass<?> getCallerIvyClass()
  {
    String callerClassName = StringUtils.trimToEmpty(callerDataClass.getText());
    if (!StringUtils.isEmpty(callerClassName))
    {
      // Looks the name up in the class repository of callerProject's script engine, not of the
      // target project.
      return IProjectDataClassManager.of(callerProject.project()).getIvyScriptEngine().getClassRepository().getIvyClassForName(callerClassName);
    }
    return null;
  }
  
  @Override
  public void sourceClassAdded(String sourceClassFullName)
  {
    if (sourceClassFullName != null)
    {
      // The explicit refresh below also covers a chosen name that equals the current text.
      callerDataClass.setText(sourceClassFullName);
      updateMappingArea();
    }
  }
  
  private void validateMappingModel()
  {
    ValidationResult result = inOutDataMappingModel.getValidationResult();
    // On success the error is cleared and the page can complete; otherwise the validation text is
    // shown as the error and the page is blocked.
    if (result.isSuccess())
    {
      setErrorMessage(null);
      setPageComplete(true);
    }
    else
    {
      setErrorMessage(result.toToolTipString());
      setPageComplete(false);
    }
  }

  /**
   * Revalidates after every node change, so page completion tracks edits made in the mapping tree.
   */
  private class InOutMappingListener implements IInOutMappingListener
  {
    @Override
    public void nodeChanged(Object changedNode)
    {
      validateMappingModel();
    }
  }
}
