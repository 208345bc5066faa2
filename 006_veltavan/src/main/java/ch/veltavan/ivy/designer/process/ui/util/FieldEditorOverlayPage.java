package ch.veltavan.ivy.designer.process.ui.util;

import ch.veltavan.ivy.designer.preferences.Settings;
import ch.veltavan.ivy.designer.preferences.Settings.SCOPE;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.editors.SelectTextOnFocus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;

/**
 * This class is an extension of the {@link FieldEditorPreferencePage}.
 * It provides a similar mechanism of project specific and workspace wide settings as in JDT. Thereby the Workspace settings can be linked from
 * a project specific setting page without jumping to the workspace settings page.
 * The settings are stored in a overlayStore and either saved in a project or in a workspace scope using a {@link OverlayPropertyStore}.
 * 
 * The PageId is used to identify the property in the project preferences by using {@link QualifiedName}.
 */
public abstract class FieldEditorOverlayPage extends FieldEditorPreferencePage implements IWorkbenchPropertyPage
{
  private static final Logger LOGGER = Logger.getPackageLogger(FieldEditorOverlayPage.class);
  public static final String USEPROJECTSETTINGS = "useProjectSettings";
  private static final String TRUE = "true";

  private final List<FieldEditor> editors = new ArrayList<>();
  private final Map<FieldEditor, Composite> editorParents = new HashMap<>();
  private IAdaptable element;
  private OverlayPropertyStore overlayStore;
  private ImageDescriptor image;
  
  private String pageId;
  private Button projectSpecificCheckBox;
  private Link linkToWorkspacePreferences;
  
  /**
   * PROJECT hides the project/workspace toggle and forces project-specific settings.
   */
  private SCOPE fScope = SCOPE.PROJECT_AND_WORKSPACE;
  
  public FieldEditorOverlayPage(int style, SCOPE scope) 
  {
    super(style);
    fScope = scope;
  }

  /**
   * Constructor.
   */
  public FieldEditorOverlayPage(int style)
  {
    super(style);
  }
  
  /**
   * @return the unique PageId
   */
  protected abstract String getPageId();

  @Override
  public void setElement(IAdaptable element)
  {
    this.element = element;
  }

  @Override
  public IAdaptable getElement()
  {
    return element;
  }

  /**
   * Only a property page receives an element through setElement. A plain preference page has none.
   */
  public boolean isPropertyPage()
  {
    if (getElement() != null)
    {
      return true;
    }
    return false;
  }

  @Override
  protected void addField(FieldEditor editor)
  {
    editors.add(editor);
    installAutoSelectionForTextEditors(editor);
    super.addField(editor);
  }

  private void installAutoSelectionForTextEditors(FieldEditor editor)
  {
    if (editor instanceof StringFieldEditor)
    {
      // getTextControl creates the text control in this parent if it does not exist yet, so the
      // parent must already be known.
      Text textField = ((StringFieldEditor) editor).getTextControl(getParent(editor));
      SelectTextOnFocus.installFor(textField);
    }
  }

  protected void addField(FieldEditor editor, Composite nonDefaultParent)
  {
    // Must be recorded before addField, which looks up this parent to create the text control.
    editorParents.put(editor, nonDefaultParent);
    addField(editor);
  }

  @Override
  public void createControl(Composite parent)
  {
    if (isPropertyPage())
    {
      pageId = getPageId();
      // Created before super.createControl so that getPreferenceStore returns the overlay store
      // while the editors are set up.
      overlayStore = new OverlayPropertyStore(this, (IResource) getElement(), super.getPreferenceStore(), pageId);
    }
    super.createControl(parent);
    if (isPropertyPage())
    {
      // Runs after all controls exist, so the checkbox state can be applied to the editors.
      updateFieldEditors();
    }
  }

  @Override
  protected Control createContents(Composite parent)
  {
    if (isPropertyPage())
    {
      // The toggle and link sit above the field editors, and only on property pages.
      createSelectionGroup(parent);
    }
    return super.createContents(parent);
  }

  /**
   * Creates a composite that allows the user to switch between the
   * project settings and the workspace settings for preference pages. This
   * only happens for property pages.
   *
   * @param parent The parent composite.
   */
  private void createSelectionGroup(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new FormLayout());

    projectSpecificCheckBox = new Button(composite, SWT.CHECK);
    projectSpecificCheckBox.setText("Enable ProjectSpecific Settings");
    FormData checkBoxData = new FormData();
    checkBoxData.left = new FormAttachment(0, 100, 0);
    checkBoxData.top = new FormAttachment(0, 100, 0);
    projectSpecificCheckBox.setLayoutData(checkBoxData);
    projectSpecificCheckBox.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        updateFieldEditors();
      }
    });

    linkToWorkspacePreferences = new Link(composite, SWT.NONE);
    linkToWorkspacePreferences.setText("<a>Configure Workspace Settings...</a>");
    FormData linkData = new FormData();
    linkData.left = new FormAttachment(projectSpecificCheckBox, 50);
    linkData.top = new FormAttachment(0, 100, 0);
    linkToWorkspacePreferences.setLayoutData(linkData);
    linkToWorkspacePreferences.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        configureWorkspaceSettings();
      }
    });

    // The flag is stored under the page id qualified name. A missing entry means workspace
    // settings.
    String use = overlayStore.getProjectPreferences().get(new QualifiedName(pageId, USEPROJECTSETTINGS).toString(), "false");
    if (TRUE.equals(use))
    {
      projectSpecificCheckBox.setSelection(true);
      linkToWorkspacePreferences.setEnabled(false);
    }
    else
    {
      projectSpecificCheckBox.setSelection(false);
    }

    Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    separator.setLayoutData(gridData);
    
    // The controls are still created in PROJECT scope, because the update and save code reads the
    // checkbox and the link.
    if (Settings.SCOPE.PROJECT.equals(fScope))
    {
      projectSpecificCheckBox.setSelection(true);
      composite.setVisible(false);
      separator.setVisible(false);
    }
  }

  @Override
  public IPreferenceStore getPreferenceStore()
  {
    if (isPropertyPage())
    {
      // On property pages every field editor reads and writes through the overlay store.
      return overlayStore;
    }
    return super.getPreferenceStore();
  }

  /**
   * Enables/disables the editors based on the current state of the override
   * field.
   */
  private void updateFieldEditors()
  {
    // Ticked means the editors are editable and the workspace link is disabled.
    boolean enabled = projectSpecificCheckBox.getSelection();
    linkToWorkspacePreferences.setEnabled(!enabled);
    updateFieldEditors(enabled);
    if (enabled)
    {
      // The subclass hook is reapplied only while the editors are enabled.
      initializeEnablingState();
    }
  }

  @Override
  protected void initialize()
  {
    super.initialize();
    // Runs after super.initialize has loaded the stored values into the editors.
    initializeEnablingState();
  }

  /**
   * After creating all subcontrols, initialize their enabled state.
   */
  protected void initializeEnablingState()
  {
  }

  /**
   * Enables/disables the editors and buttons based on the value of the
   * enabled flag.
   */
  protected void updateFieldEditors(boolean enabled)
  {
    for (FieldEditor editor : editors)
    {
      // setEnabled needs the composite the editor was created in, including a non-default parent.
      editor.setEnabled(enabled, getParent(editor));
    }
  }

  private Composite getParent(FieldEditor editor)
  {
    Composite nonDefaultParent = editorParents.get(editor);
    if (nonDefaultParent == null)
    {
      return getFieldEditorParent();
    }
    return nonDefaultParent;
  }

  @Override
  public boolean performOk()
  {
    // The project flag is changed only when the base page accepted OK.
    boolean result = super.performOk();
    if (result && isPropertyPage())
    {
      if (isProjectSettingsAllowed())
      {
        // 1) Add to preference the info, that projectSpecific preferences are used.
        overlayStore.getProjectPreferences().put(new QualifiedName(pageId, USEPROJECTSETTINGS).toString(), TRUE);
      }
      else
      {
        // 2) Otherwise remove that info from the project preferences if it is present
        try
        {
          // nodeExists("") checks that the project node has not been removed before reading from
          // it.
          if (overlayStore.getProjectPreferences().nodeExists("")) //$NON-NLS-1$
          {
            if (overlayStore.getProjectPreferences().get(new QualifiedName(pageId, USEPROJECTSETTINGS).toString(), null) != null)
            {
              overlayStore.getProjectPreferences().remove(new QualifiedName(pageId, USEPROJECTSETTINGS).toString());
              // Only the removal is flushed here.
              overlayStore.getProjectPreferences().flush();
            }
          }
        }
        catch (Exception ex)
        {
          LOGGER.warn("Exception in setting preferences", ex); //$NON-NLS-1$
        }
      }
    }
    return result;
  }

  @Override
  protected void performApply()
  {
    super.performApply();
    if (isPropertyPage())
    {
      // Apply also persists the overlay store for property pages.
      overlayStore.save();
    }
  }

  @Override
  protected void performDefaults()
  {
    if (isPropertyPage())
    {
      projectSpecificCheckBox.setSelection(Settings.SCOPE.PROJECT.equals(fScope));
      linkToWorkspacePreferences.setEnabled(true);
      updateFieldEditors();
    }
    super.performDefaults();
  }

  /**
   * Opens the workspace preference page (override this method to open another workspace preference page).
   */
  protected void configureWorkspaceSettings()
  {
    FieldEditorOverlayPage workspacePreferencePage = null;
    try
    {
      // Requires a public no-argument constructor in the subclass. The new instance has no
      // element, so it works as a plain preference page on the workspace store.
      workspacePreferencePage = (FieldEditorOverlayPage) this.getClass().getDeclaredConstructor().newInstance();
      workspacePreferencePage.setTitle(getTitle());
      workspacePreferencePage.setImageDescriptor(this.image);
      showPreferencePage(pageId, workspacePreferencePage);
    }
    catch (ReflectiveOperationException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Shows the page for the given id.
   * @param id the page id to be shown.
   * @param page the workspace preference page used to create the selection dialog.
   */
  protected void showPreferencePage(String id, IPreferencePage page)
  {
    // A manager with this single node, so the dialog shows only this page.
    final IPreferenceNode targetNode = new PreferenceNode(id, page);
    PreferenceManager manager = new PreferenceManager();
    manager.addToRoot(targetNode);
    final PreferenceDialog dialog = new PreferenceDialog(getControl().getShell(), manager);
    BusyIndicator.showWhile(getControl().getDisplay(), () ->
    {
      dialog.create();
      dialog.setMessage(targetNode.getLabelText());
      dialog.open();
    });
  }

  /**
   * @return true if project specific settings are enabled.
   */
  public boolean isProjectSettingsAllowed()
  {
    // Valid only on property pages, because the checkbox is created only there.
    return projectSpecificCheckBox.getSelection();
  }
}
