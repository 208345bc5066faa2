/*
 * Builds the master side of the REST client editor: a titled form section holding a tree of the
 * configured REST clients plus "Add Client" and "Remove" buttons. The constructor lays out the
 * section, fills the tree from the IRestClients model and registers a SectionPart with the managed
 * form. Tree selection changes update the button states and go to the managed form as selection
 * events. Add opens a wizard and then selects the new client; Remove and the Delete key ask for
 * confirmation before removing the client from the model. Both actions first check that the editor
 * may be modified.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.events.SelectionAdapter;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class RestClientMasterBlock {

  private final RestClientEditor editor;
  private Button addClientButton;
  private Button removeButton;
  private TreeViewer restClientTreeViewer;
  private final IManagedForm managedForm;
  /**
   * Set once in the constructor from the editor's immutability and used only for the button
   * states; a later change in the editor is not picked up here.
   */
  private final boolean isEditable;
  private final IRestClients configModel;
  /**
   * Assigned after the tree exists, so the tree's selection listener reads it when an event fires,
   * not when the listener is registered.
   */
  private SectionPart sectionPart;

  public RestClientMasterBlock(Composite parent, RestClientEditor editor, IManagedForm managedForm, IRestClients configModel) {
    this.managedForm = managedForm;
    this.configModel = configModel;
    this.editor = editor;
    this.isEditable = !editor.isImmutable();
    // All widgets and the form part are built here, so the fields above are ready as soon as the
    // constructor returns.
    createContent(parent);
  }

  private void createContent(Composite parent) {
    TableWrapLayout parentLayout = new TableWrapLayout();
    parentLayout.topMargin = 5;
    parentLayout.leftMargin = 5;
    parentLayout.rightMargin = 2;
    parentLayout.bottomMargin = 2;
    parentLayout.numColumns = 1;

    parent.setLayout(parentLayout);

    FormToolkit toolkit = managedForm.getToolkit();
    Section section = createSection(parent, toolkit);

    Composite client = createSectionClient(toolkit, section);
    createTree(toolkit, client);
    createButtons(toolkit, client);

    // When the managed form passes an input to this part, that object is selected and revealed in
    // the tree. Returning true tells the form that the part took the input.
    sectionPart = new SectionPart(section) {
      @Override
      public boolean setFormInput(Object input) {
        restClientTreeViewer.setSelection(new StructuredSelection(input), true);
        return true;
      }
    };

    managedForm.addPart(sectionPart);
    // Sets the initial button states, because no selection event has fired yet.
    setButtonEnabled();
  }

  private static Section createSection(Composite parent, FormToolkit toolkit) {
    Section section = toolkit.createSection(parent, Section.TITLE_BAR);
    section.setText("REST Clients");
    section.marginWidth = 10;
    section.marginHeight = 5;
    TableWrapData gridDataLabel = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP);
    section.setLayoutData(gridDataLabel);
    GridLayout layoutLabel = new GridLayout();
    section.setLayout(layoutLabel);
    toolkit.paintBordersFor(section);
    return section;
  }

  private static Composite createSectionClient(FormToolkit toolkit, Section section) {
    Composite client = toolkit.createComposite(section, SWT.WRAP);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL, GridData.VERTICAL_ALIGN_BEGINNING, true, true);
    client.setLayoutData(gridData);
    client.setLayout(layout);
    toolkit.paintBordersFor(client);
    section.setClient(client);
    return client;
  }

  private void createTree(FormToolkit toolkit, Composite client) {
    Tree tree = toolkit.createTree(client, SWT.NONE);
    GridData gd = new GridData(GridData.FILL_BOTH);
    // These are only preferred-size hints. FILL_BOTH lets the tree grow past 200x20 pixels when
    // the section has room.
    gd.heightHint = 20;
    gd.widthHint = 200;
    tree.setLayoutData(gd);
    tree.addKeyListener(KeyListener.keyPressedAdapter(event -> {
      // Compares the typed character with SWT's DEL character, so the Delete key removes the
      // selected client through the same checks as the Remove button.
      if (SWT.DEL == event.character) {
        removeNode();
      }
    }));

    restClientTreeViewer = new TreeViewer(tree);
    restClientTreeViewer.setContentProvider(new RestClientTreeContentProvider());
    restClientTreeViewer.setLabelProvider(new RestClientTreeLabelProvider(this.configModel.project()));
    // Every selection change first updates the button states and then passes the selection to the
    // managed form, which opens the matching details page.
    restClientTreeViewer.addSelectionChangedListener(event -> {
      setButtonEnabled();
      managedForm.fireSelectionChanged(sectionPart, event.getSelection());
    });
    restClientTreeViewer.setInput(configModel);
    // An expand level of -1 expands every level.
    restClientTreeViewer.expandToLevel(-1);
    restClientTreeViewer.reveal(configModel);
  }

  private void createButtons(FormToolkit toolkit, Composite client) {
    Composite buttons = toolkit.createComposite(client);
    GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttons.setLayoutData(gd);
    GridLayout buttonsLayout = new GridLayout();
    buttonsLayout.numColumns = 1;
    buttonsLayout.marginWidth = 2;
    buttonsLayout.marginHeight = 2;
    GridData gDataButton = new GridData(GridData.FILL_VERTICAL);
    buttons.setLayoutData(gDataButton);
    buttons.setLayout(buttonsLayout);
    createAddClientButton(toolkit, buttons);
    createRemoveButton(toolkit, buttons);
  }

  private void createAddClientButton(FormToolkit toolkit, Composite buttons) {
    addClientButton = toolkit.createButton(buttons, "Add Client", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    addClientButton.setLayoutData(gd);
    addClientButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::addClient));
  }

  private void createRemoveButton(FormToolkit toolkit, Composite buttons) {
    removeButton = toolkit.createButton(buttons, "Remove", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    removeButton.setLayoutData(gd);
    removeButton.addSelectionListener(SelectionAdapter.onWidgetSelected(this::removeNode));
  }

  /**
   * Add only needs an editable editor; Remove also needs a REST client to be selected.
   */
  private void setButtonEnabled() {
    final IRestClientConfig selectedNode = getSelectedNode();
    addClientButton.setEnabled(isEditable);
    removeButton.setEnabled(isEditable && selectedNode != null);
  }

  /**
   * Re-reads the model and expands the tree again. It notifies the details side only when the
   * selected client was replaced by an equal new instance, so the details page can bind to the new
   * object.
   */
  public void refresh() {
    final IRestClientConfig lastSelection = getSelectedNode();
    restClientTreeViewer.refresh();
    restClientTreeViewer.expandToLevel(-1);
    final IRestClientConfig selection = getSelectedNode();
    if (wasSelectedModelPartReloaded(lastSelection, selection)) {
      managedForm.fireSelectionChanged(sectionPart, restClientTreeViewer.getSelection());
    }
  }

  /**
   * Example: the viewer held config A before the refresh and now holds A2, another instance with
   * A.equals(A2) true, so the method returns true. When the instance is the same, the objects are
   * unequal, or nothing was selected, it returns false.
   */
  private static boolean wasSelectedModelPartReloaded(final IRestClientConfig lastSelection, final IRestClientConfig selection) {
    if (lastSelection != null && lastSelection != selection && lastSelection.equals(selection)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first selected element only when it is an IRestClientConfig. For an empty
   * selection, a non-structured one or any other element type it returns null.
   */
  private IRestClientConfig getSelectedNode() {
    ISelection sel = restClientTreeViewer.getSelection();
    if (sel.isEmpty() || !(sel instanceof IStructuredSelection)) {
      return null;
    }
    IStructuredSelection structuredSelection = (IStructuredSelection) sel;
    if (structuredSelection.getFirstElement() instanceof IRestClientConfig) {
      return (IRestClientConfig) structuredSelection.getFirstElement();
    }
    return null;
  }

  private void addClient() {
    // canModify is checked on every action, in addition to the enablement set from isEditable.
    if (!editor.canModify()) {
      return;
    }
    // Opens the new-client wizard by its id. The returned ISelection, when not empty, holds what
    // should be selected afterwards.
    final ISelection newClient = EclipseUiUtil.EclipseWizardUtil.openWizard(editor.getSite().getShell(),
            "ch.veltavan.ivy.rest.client.ui.internal.wizard.NewRestClientWizard");
    if (newClient != null && !newClient.isEmpty()) {
      // The selection is set later on the UI thread, after the current event handler has returned,
      // not inside the wizard call.
      SwtRunnable.executeAsyncOnUiThread(() -> restClientTreeViewer.setSelection(newClient, true));
    }
  }

  private void removeNode() {
    if (!editor.canModify()) {
      return;
    }
    final IRestClientConfig nodeToDelete = getSelectedNode();
    // With nothing suitable selected, the Delete key does nothing.
    if (nodeToDelete == null) {
      return;
    }
    removeClient(nodeToDelete);
  }

  private void removeClient(IRestClientConfig clientToRemove) {
    if (SwtCommonDialogs.openConfirmDialog(
            editor.getSite().getShell(),
            "Delete REST Client",
            "Do you really want to delete the selected REST Client?\n\nIf some of them have already been used in a project, than those project may be broken!")) {
      // The client is removed from the model only after the user confirms. Cancelling leaves the
      // model unchanged.
      configModel.removeRestClient(clientToRemove);
    }
  }
}
