/*
 * Shows the container's external database configurations as a sorted, flat tree in a form section,
 * with buttons to add or remove a configuration or open an SQL query dialog on the selected one.
 * setFormInput stores the container and builds a ConnectionTester whose per-configuration test
 * states set the tree icons. The tester reports back through connectionTestChanged, which repaints
 * the affected row on the UI thread. Selection changes are forwarded to the managed form and also
 * decide which buttons are enabled. Edits go straight to the container, and the tree input is then
 * reset so the content provider reads and sorts the list again.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.db.jdbc.provider.PlatformJdbcDriversProvider;
import ch.veltavan.icons.Size;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.designer.database.ConnectionTest.TestState;
import ch.veltavan.ivy.designer.database.querydialog.SqlQueryDialog;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.wizard.CommonWizards;
import ch.veltavan.validation.SimpleValidator;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DatabaseMasterPart extends SectionPart implements IConnectionTestListener
{
  /**
   * Gives the immutable flag, read once in the constructor, and canModify, which is asked again on
   * each press of New.
   */
  private final IModifyable modifyable;

  private TreeViewer treeViewer;
  private Button newButton;
  private Button removeButton;
  private Button queryDialogButton;
  /**
   * Set by setFormInput; used as the tree input, as the target of add and remove, and to build the
   * ConnectionTester.
   */
  private IDatabaseConfigurationContainer configurations;
  /**
   * Built again on each setFormInput call; the label provider reads it each time it needs a row's
   * test state, and dispose stops it.
   */
  private ConnectionTester connectionTester;
  private IconFactory iconFactory;
  private final Project project;
  /**
   * Captured once in the constructor; when true, New and Remove stay disabled while SQL still
   * follows the selection.
   */
  private final boolean isImmutable;

  /**
   * Orders by name ignoring case, and falls back to a case-sensitive compare only for names that
   * are equal once lowered, so the order is deterministic. Example: Beta, alpha, Alpha sort to
   * Alpha, alpha, Beta, because uppercase letters compare before lowercase.
   */
  private static final Comparator<? super IDatabaseDefaultConfiguration> CONFIG_COMPARATOR = (IDatabaseDefaultConfiguration first, IDatabaseDefaultConfiguration second) -> {
    if (first.getUserFriendlyName().toLowerCase().equals(second.getUserFriendlyName().toLowerCase())) {
      return first.getUserFriendlyName().compareTo(second.getUserFriendlyName());
    }
    return first.getUserFriendlyName().toLowerCase().compareTo(second.getUserFriendlyName().toLowerCase());
  };

  public DatabaseMasterPart(IModifyable modifyable, Project project, Composite parent, FormToolkit formToolkit)
  {
    super(parent, formToolkit, Section.TITLE_BAR | Section.DESCRIPTION);
    this.modifyable = modifyable;
    this.project = project;
    this.isImmutable = modifyable.isImmutable();
  }

  @Override
  public void initialize(final IManagedForm form)
  {
    super.initialize(form);

    // Must be set before the label provider is created below, because its constructor reads this
    // through getIconFactory to build its DatabaseIcon.
    iconFactory = IconFactory.get(form.getForm().getShell().getDisplay());

    FormToolkit toolkit = form.getToolkit();
    getSection().setText("All Database Configurations");
    getSection().setDescription("A list of all database configurations");
    getSection().marginWidth = 10;
    getSection().marginHeight = 5;
    Composite client = toolkit.createComposite(getSection(), SWT.WRAP);
    GridLayout layout = new GridLayout();
    // Two columns: the tree on the left and the column of buttons on the right.
    layout.numColumns = 2;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    client.setLayout(layout);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.heightHint = 20;
    gd.widthHint = 100;
    client.setLayoutData(gd);

    toolkit.paintBordersFor(client);

    treeViewer = new TreeViewer(client);

    treeViewer.getControl().setLayoutData(gd);
    // Forwarding the selection to the managed form lets other parts of the form follow the chosen
    // configuration; the buttons are recomputed on every change, including the one that
    // setSelection fires after a configuration is added.
    treeViewer.addSelectionChangedListener(event -> {
      getManagedForm().fireSelectionChanged(this, event.getSelection());
      updateButtons();
    });
    treeViewer.setContentProvider(new DatabaseContentProvider());

    treeViewer.setLabelProvider(new DatabaseLabelProvider());

    // Uses whatever container setFormInput has stored; updateTree and refresh set it again after
    // changes.
    treeViewer.setInput(configurations);

    Composite buttons = toolkit.createComposite(client);
    gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttons.setLayoutData(gd);
    GridLayout buttonsLayout = new GridLayout();
    buttonsLayout.numColumns = 1;
    buttonsLayout.marginWidth = 2;
    buttonsLayout.marginHeight = 2;
    buttons.setLayout(buttonsLayout);

    newButton = toolkit.createButton(buttons, "New...", SWT.PUSH);
    newButton.setEnabled(!isImmutable);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    newButton.setLayoutData(gd);
    newButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> createNewConfiguration()));

    removeButton = toolkit.createButton(buttons, "Remove", SWT.PUSH);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    removeButton.setLayoutData(gd);
    // Starts disabled because nothing is selected yet; updateButtons enables it.
    removeButton.setEnabled(false);
    removeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
    {
      // Deletion runs only after the user confirms the dialog.
      boolean delete = SwtCommonDialogs.openConfirmDialog(getSection().getShell(),
              "Delete selected Database configuration?", "Do you really want to delete the selected database configuration");
      if (delete) {
        deleteConfiguration();
      }
    }
    ));

    queryDialogButton = toolkit.createButton(buttons, "SQL", SWT.PUSH);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    queryDialogButton.setLayoutData(gd);
    queryDialogButton.setEnabled(false);
    queryDialogButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
    {
      // Guards against an empty selection before the first element is cast and passed to the
      // dialog.
      if (!treeViewer.getSelection().isEmpty()) {
        SqlQueryDialog.openSqlQueryDialog(buttons.getShell(), (IDatabaseConfiguration) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement());
      }
    }
    ));
    getSection().setClient(client);

  }

  /**
   * Remove needs both a selection and an editable model; SQL needs only a selection.
   */
  private void updateButtons()
  {
    boolean hasSelection = !treeViewer.getSelection().isEmpty();
    removeButton.setEnabled(!isImmutable && hasSelection);
    queryDialogButton.setEnabled(hasSelection);
  }

  /**
   * Returns null when the selection is empty.
   */
  private IDatabaseConfiguration getSelection()
  {
    IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
    return (IDatabaseConfiguration) selection.getFirstElement();
  }

  /**
   * Resetting the input makes the content provider rebuild and sort the whole list, so added or
   * removed entries show in name order.
   */
  private void updateTree()
  {
    treeViewer.setInput(configurations);
  }

  protected void deleteConfiguration()
  {
    // The tree's elements come from getElements as IDatabaseDefaultConfiguration instances, which
    // is why the cast for removal holds.
    IDatabaseConfiguration conf = (IDatabaseConfiguration) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
    configurations.removeExternalDatabaseConfiguration((IDatabaseDefaultConfiguration) conf);
    updateTree();
  }

  private void createNewConfiguration()
  {
    // canModify is asked on each click, so creation is refused whenever it reports false, even
    // though the button is enabled.
    if (modifyable.canModify()) {
      // Names already in use are passed to the validator so that the dialog blocks them.
      Set<String> existingConfigurations = new HashSet<>();
      for (IDatabaseDefaultConfiguration configuration : configurations.getExternalDatabaseConfigurations()) {
        existingConfigurations.add(configuration.getUserFriendlyName());
      }

      String newName = CommonWizards.openInputDialog(getSection().getShell(), "New Database Configuration", "Configuration Creator", "Configuration Name",
              "Input a unique name for the database connection", new SimpleValidator.Builder("configuration").existingValuesToBlock(existingConfigurations)
                      .maxInputLength(40).build());
      // Nothing is created when the dialog returns null.
      if (newName != null) {
        IDatabaseDefaultConfiguration config = configurations.addExternalDatabaseConfiguration(newName);
        // Each new configuration starts with the MySQL driver from the platform provider.
        config.setJdbcDriver(PlatformJdbcDriversProvider.MYSQL);
        updateTree();
        // Selecting the new entry fires the selection listeners, so the form shows it and the
        // buttons update.
        treeViewer.setSelection(new StructuredSelection(config));
      }
    }
  }

  @Override
  public boolean setFormInput(Object input)
  {
    // Each call builds a fresh tester for the new container and registers this part for its events
    // before the tests for the existing configurations are initialized.
    configurations = (IDatabaseConfigurationContainer) input;
    connectionTester = new ConnectionTester(configurations);
    connectionTester.addConnectionTestListener(this);
    initializeDbConnectionStates();
    return super.setFormInput(input);
  }

  /**
   * Initializes one connection test for each external configuration present now; for a
   * configuration the tester holds no test for, the label provider shows UNKNOWN.
   */
  private void initializeDbConnectionStates()
  {
    for (IDatabaseConfiguration configuration : configurations.getExternalDatabaseConfigurations()) {
      connectionTester.initializeConnectionTest(configuration);
    }
  }

  @Override
  public boolean isStale()
  {
    // Reporting stale unconditionally means the form never skips this part when it refreshes stale
    // parts.
    return true;
  }

  @Override
  public void refresh()
  {
    // With no selection the whole list is reloaded; with a selection, only that element is
    // refreshed together with its label, and the input is not reset.
    if (treeViewer.getSelection().isEmpty()) {
      treeViewer.setInput(configurations);
    } else {
      treeViewer.refresh(getSelection(), true);
    }
    super.refresh();
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {
    treeViewer.addSelectionChangedListener(listener);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {
    treeViewer.removeSelectionChangedListener(listener);
  }

  @Override
  public void dispose()
  {
    // The tester is stopped before this part detaches as its listener, and only then is the
    // section itself disposed.
    connectionTester.stop();
    connectionTester.removeConnectionTestListener(this);
    super.dispose();
  }

  @Override
  public void connectionTestChanged(final ConnectionTest connectionTest)
  {
    // The row update is posted with asyncExec so that it runs on the display thread whatever
    // thread reports the change; disposal is checked before posting and again when the runnable
    // runs, because the tree can be disposed in between.
    if (treeViewer.getTree().isDisposed()) {
      return;
    }
    treeViewer.getTree().getDisplay().asyncExec(() -> {
      if (!treeViewer.getTree().isDisposed()) {
        // Passing null as the property list updates the label and icon of just this configuration,
        // which picks up its new test state.
        treeViewer.update(connectionTest.getExternalDatabaseConfiguration(), null);
      }
    });
  }

  /**
   * Flat list: no element has children or a parent.
   */
  private static class DatabaseContentProvider implements ITreeContentProvider
  {
    @Override
    public Object[] getChildren(Object parentElement)
    {
      return null;
    }

    @Override
    public Object getParent(Object element)
    {
      return null;
    }

    @Override
    public boolean hasChildren(Object element)
    {
      return false;
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
      // Copies the set into an array and sorts it, so the row order depends only on the names and
      // not on the set's iteration order.
      Set<IDatabaseDefaultConfiguration> externalDatabaseConfigurations = ((IDatabaseConfigurationContainer) inputElement).getExternalDatabaseConfigurations();
      IDatabaseDefaultConfiguration[] result = externalDatabaseConfigurations.toArray(new IDatabaseDefaultConfiguration[externalDatabaseConfigurations.size()]);
      Arrays.sort(result, CONFIG_COMPARATOR);
      return result;
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
  }

  /**
   * An inner class, so that it can reach project, the icon factory and the current connection
   * tester.
   */
  private class DatabaseLabelProvider extends LabelProvider
  {
    private final DatabaseIcon databaseIcon;

    private DatabaseLabelProvider()
    {
      // The DatabaseIcon lives as long as this provider and is disposed with it.
      this.databaseIcon = new DatabaseIcon(getIconFactory(), project);
    }

    @Override
    public String getText(Object element)
    {
      // Casts without a check, because the content provider returns only configurations.
      return ((IDatabaseConfiguration) element).getUserFriendlyName();
    }

    @Override
    public Image getImage(Object element)
    {
      if (element instanceof IDatabaseConfiguration) {
        var configuration = (IDatabaseConfiguration) element;
        // The image combines the configuration's icon URI with its connection test state, at
        // SIZE_16.
        URI icon = getIcon(configuration);
        TestState state = getState(configuration);
        return databaseIcon.getIcon(icon, state, Size.SIZE_16);
      }
      return null;
    }

    /**
     * A configuration that is not a default one takes the icon of its default configuration,
     * resolved by recursion.
     */
    private URI getIcon(IDatabaseConfiguration configuration)
    {
      if (configuration instanceof IDatabaseDefaultConfiguration) {
        return ((IDatabaseDefaultConfiguration) configuration).getIcon();
      } else {
        return getIcon(configuration.getDefaultConfiguration());
      }
    }

    /**
     * Falls back to UNKNOWN when the tester holds no test for this configuration.
     */
    private TestState getState(IDatabaseConfiguration configuration)
    {
      ConnectionTest connectionTest = connectionTester.getConnectionTest(configuration);
      TestState state = TestState.UNKNOWN;
      if (connectionTest != null) {
        state = connectionTest.getState();
      }
      return state;
    }

    @Override
    public void dispose()
    {
      this.databaseIcon.dispose();
    }
  }


  /**
   * Package-visible accessor used by the label provider constructor; null until initialize has
   * run.
   */
  IconFactory getIconFactory()
  {
    return iconFactory;
  }

  public ConnectionTester getConnectionTester()
  {
    return connectionTester;
  }
}
