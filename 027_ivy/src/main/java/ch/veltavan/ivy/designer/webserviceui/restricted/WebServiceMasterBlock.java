/*
 * Builds the master side of the web service client form: a titled section with a tree of client
 * configurations and Add Client and Remove buttons. The tree viewer is fed the configs object
 * given to the constructor. Each selection change updates the buttons and is passed on to the
 * managed form, so the details part can follow. New clients are created in the config model and
 * then selected asynchronously on the UI thread. Removal asks for confirmation, then updates the
 * model and the generator. refresh() reloads the tree and fires the selection again when the
 * selected object was replaced by an equal one.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.webserviceui.internal.editor.WebServiceTreeContentProvider;
import ch.veltavan.ivy.designer.webserviceui.internal.editor.WebServiceTreeTableLabelProvider;
import ch.veltavan.ivy.designer.webserviceui.restricted.generator.WebServiceClientGeneratorStarter;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.wizard.CommonWizards;
import ch.veltavan.validation.SimpleValidator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class WebServiceMasterBlock
{
  private final WebServiceEditor editor;
  private Button addClientButton;
  private Button removeButton;
  private TreeViewer webServiceTreeViewer;
  private final IManagedForm managedForm;
  /**
   * Computed once at construction from editor.isImmutable(), and used only for button enablement;
   * the add and remove actions also check editor.canModify() when they run.
   */
  private final boolean isEditable;
  private final IWebserviceConfigs webServiceConfig;
  private SectionPart sectionPart;

  public WebServiceMasterBlock(Composite parent, WebServiceEditor editor, IManagedForm managedForm,
          IWebserviceConfigs webServiceConfig)
  {
    this.managedForm = managedForm;
    this.webServiceConfig = webServiceConfig;
    this.editor = editor;
    isEditable = !editor.isImmutable();
    // Must run after the field assignments above, because building the content reads managedForm,
    // editor and webServiceConfig.
    createContent(parent);
  }

  private void createContent(Composite parent)
  {
    TableWrapLayout parentLayout = new TableWrapLayout();
    parentLayout.topMargin = 5;
    parentLayout.leftMargin = 5;
    parentLayout.rightMargin = 2;
    parentLayout.bottomMargin = 2;
    parentLayout.numColumns = 1;
    TableWrapData tblWrapData = new TableWrapData();
    tblWrapData.grabVertical = true;
    tblWrapData.maxWidth = 200;
    parent.setLayout(parentLayout);
    FormToolkit toolkit = managedForm.getToolkit();
    Section section = toolkit.createSection(parent, Section.TITLE_BAR);
    section.setText("Web Service Clients");
    section.marginWidth = 10;
    section.marginHeight = 5;
    TableWrapData gridDataLabel = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
    section.setLayoutData(gridDataLabel);
    GridLayout layoutLabel = new GridLayout();
    section.setLayout(layoutLabel);
    Composite client = toolkit.createComposite(section, SWT.WRAP);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, true, true);
    client.setLayoutData(gridData);
    client.setLayout(layout);
    toolkit.paintBordersFor(client);
    toolkit.paintBordersFor(section);
    Tree tree = toolkit.createTree(client, SWT.NONE);
    // The Delete key takes the same path as the Remove button, so the canModify and
    // empty-selection checks in removeNode guard both.
    tree.addKeyListener(KeyListener.keyPressedAdapter(event ->
    {
      if (SWT.DEL == event.character)
      {
        removeNode();
      }
    }));
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.heightHint = 20;
    gd.widthHint = 200;
    tree.setLayoutData(gd);
    toolkit.paintBordersFor(client);
    Composite buttons = toolkit.createComposite(client);
    gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttons.setLayoutData(gd);
    GridLayout buttonsLayout = new GridLayout();
    buttonsLayout.numColumns = 1;
    buttonsLayout.marginWidth = 2;
    buttonsLayout.marginHeight = 2;
    GridData gDataButton = new GridData(GridData.FILL_VERTICAL);
    buttons.setLayoutData(gDataButton);
    buttons.setLayout(buttonsLayout);
    addClientButton = toolkit.createButton(buttons, "Add Client", SWT.PUSH);
    addClientButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    addClientButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Button enablement alone is not relied on; modifiability is checked again at click time.
        if (editor.canModify() == false)
        {
          return;
        }
        String newName = CommonWizards.openInputDialog(
            WebServiceMasterBlock.this.editor.getSite().getShell(),
            "New Web Service Client","New Web Service Client",
            "Name",
            "Enter a name for the new Web Service Client:",
            getWebServiceValidator());
        // Only a non-null name creates a client, so a null result from the dialog leaves the model
        // untouched.
        if (newName!=null)
        {
          IWebServiceConfig webService = WebServiceMasterBlock.this.webServiceConfig.createClient(newName);
          // The selection is posted asynchronously, so it is applied after the current event
          // handling has finished.
          WebServiceMasterBlock.this.selectWebServiceConfigurationInTreeViewer(new StructuredSelection(webService));
        }
      }

      private SimpleValidator getWebServiceValidator()
      {
        // Limits names to 200 characters, the same value as WebServiceSection.MAX_LENGTH_NAME,
        // which caps the name field in the details section.
        return new SimpleValidator.Builder("Web Service Client Name")
                .maxInputLength(200)
                .build();
      }
    });
    removeButton = toolkit.createButton(buttons, "Remove", SWT.PUSH);
    removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    removeButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::removeNode));
    section.setClient(client);
    // When the managed form receives an input object, this part selects it in the tree instead of
    // rebinding. Returning true reports that the input was taken.
    sectionPart = new SectionPart(section) {
      @Override
      public boolean setFormInput(Object input) {
        WebServiceMasterBlock.this.selectWebServiceConfigurationInTreeViewer(new StructuredSelection(input));
        return true;
      }
    };
    managedForm.addPart(sectionPart);
    webServiceTreeViewer = new TreeViewer(tree);
    webServiceTreeViewer.setContentProvider(new WebServiceTreeContentProvider());
    webServiceTreeViewer.setLabelProvider(new WebServiceTreeTableLabelProvider(editor.project()));
    // Buttons are updated first; then the selection is forwarded to the managed form, which drives
    // the details page for the selected element.
    webServiceTreeViewer.addSelectionChangedListener(event ->
    {
      this.setButtonEnabled();
      this.managedForm.fireSelectionChanged(sectionPart, event.getSelection());
    });
    webServiceTreeViewer.setInput(webServiceConfig);
    // -1 expands every level of the tree.
    webServiceTreeViewer.expandToLevel(-1);
    webServiceTreeViewer.reveal(webServiceConfig);
    // No selection event has fired yet, so this initial call sets the starting state: Remove is
    // disabled because nothing is selected.
    setButtonEnabled();
  }

  private void selectWebServiceConfigurationInTreeViewer(StructuredSelection selection) {
    SwtRunnable.executeAsyncOnUiThread(() -> webServiceTreeViewer.setSelection(selection, true));
  }

  private void setButtonEnabled()
  {
    IWebServiceConfig selectedNode = getSelectedNode();
    addClientButton.setEnabled(isEditable);
    // Remove needs both an editable editor and a selected configuration; Add needs only
    // editability.
    removeButton.setEnabled(isEditable && selectedNode!=null);
  }

  /**
   * Captures the selected config before and after the viewer refresh, because the element selected
   * afterwards may be a new instance of the model object.
   */
  public void refresh()
  {
    IWebServiceConfig lastSelection = getSelectedNode();
    webServiceTreeViewer.refresh();
    webServiceTreeViewer.expandToLevel(-1);
    IWebServiceConfig selection = getSelectedNode();
    if(wasSelectedModelPartReloaded(lastSelection, selection))
    {
      this.managedForm.fireSelectionChanged(sectionPart, webServiceTreeViewer.getSelection());
    }
  }

  private boolean wasSelectedModelPartReloaded(IWebServiceConfig lastSelection, IWebServiceConfig selection)
  {
    // For example, if A was selected and after refresh an equal but distinct A' is selected, this
    // returns true and the details part is notified. The same instance, or no earlier selection,
    // returns false.
    if(lastSelection != null && lastSelection != selection && lastSelection.equals(selection))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the first element of a structured selection if it is an IWebServiceConfig. It returns
   * null for an empty selection, a non-structured selection or any other element type.
   */
  private IWebServiceConfig getSelectedNode()
  {
    ISelection sel = webServiceTreeViewer.getSelection();
    if (!sel.isEmpty() && sel instanceof IStructuredSelection)
    {
      IStructuredSelection structuredSelection = (IStructuredSelection) sel;
      if (structuredSelection.getFirstElement() instanceof IWebServiceConfig)
      {
        return (IWebServiceConfig) ((IStructuredSelection) sel).getFirstElement();
      }
    }
    return null;
  }

  /**
   * Gives up silently when the editor can't be modified or no config is selected; only then is
   * confirmation requested.
   */
  private void removeNode()
  {
    if (!editor.canModify())
    {
      return;
    }
    IWebServiceConfig nodeToDelete = getSelectedNode();
    if (nodeToDelete == null)
    {
      return;
    }
    removeClient(nodeToDelete);
  }

  /**
   * Both steps run only if the user confirms. The config leaves the model first, then the
   * generator is told to remove it, using the client's library, the editor's project and the
   * client's config.
   */
  private void removeClient(IWebServiceConfig client)
  {
    Shell shell = editor.getSite().getShell();
    if (SwtCommonDialogs.openConfirmDialog(shell, "Delete Web Service Client",
            "Do you really want to delete the selected Web Service Client?"+
                    "\n\nIf some of them have already been used in a project, than those project may be broken!"))
    {
      webServiceConfig.removeClient(client);
      WebServiceClientGeneratorStarter.removeClient(shell,
              client.getWebServiceInfo().getLibrary(),
              editor.project(),
              client.getConfig());
    }
  }

}
