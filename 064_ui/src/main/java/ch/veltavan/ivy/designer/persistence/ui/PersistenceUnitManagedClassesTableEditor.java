/*
 * Lists the class names of one persistence unit in a table and offers Add, Open and Remove buttons
 * beside it. The content provider reads the unit's class list directly, so Add and Remove edit
 * that list in place, refresh the viewer and report the change through pageParent.setDirty.
 * setPersistenceUnit must be called before Add or Remove is used, since both dereference
 * fPersistenceUnit. Button enablement follows the table selection and the editability fixed at
 * construction.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.editors.IPageParent;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.icons.IconFactory;

import java.text.Collator;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.IDE;

public class PersistenceUnitManagedClassesTableEditor extends Composite {
  /**
   * Loaded once when the class is initialized and shared by every instance.
   */
  private static final Image entityClassImage = (Image) IconFactory.get().getIvyEntityClass16();

  private TableViewer managedClassesTableViewer;
  private final IModifyable modifyable;
  private final FormToolkit formToolkit;
  private Persistence.PersistenceUnit fPersistenceUnit;
  private final IPageParent pageParent;
  private final IIvyProject ivyProject;
  private Button buttonRemove;
  private Button buttonOpen;
  /**
   * Fixed at construction from isImmutable; canModify is still checked again on each Add and
   * Remove.
   */
  private final boolean isEditable;

  public PersistenceUnitManagedClassesTableEditor(Composite parent, IModifyable modifyable,
          FormToolkit formToolkit, IPageParent pageParent, IIvyProject ivyProject) {
    super(parent, SWT.NONE);
    formToolkit.adapt(this);
    this.modifyable = modifyable;
    this.formToolkit = formToolkit;
    this.pageParent = pageParent;
    this.ivyProject = ivyProject;
    isEditable = !modifyable.isImmutable();
    createContent();
    // Runs after createContent so that the table created there gets the toolkit border.
    formToolkit.paintBordersFor(this);
  }

  private void createContent() {
    // Create table layout
    GridLayout layout = new GridLayout();
    // Two columns: the table goes on the left and the button column on the right, in the order
    // createContent builds them.
    layout.numColumns = 2;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    setLayout(layout);
    GridData gd = new GridData(GridData.FILL_BOTH);
    setLayoutData(gd);
    createTable();
    createButtonsComposite();
  }

  private void createTable() {
    // SWT.MULTI allows several rows to be selected, which is why Open and Remove loop over the
    // whole selection.
    Table managedClassesTable = formToolkit.createTable(this, SWT.MULTI);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.heightHint = 100;
    gd.widthHint = 150;
    managedClassesTable.setLayoutData(gd);
    managedClassesTableViewer = new TableViewer(managedClassesTable);
    managedClassesTableViewer.setContentProvider(new ManagedClassesTableContentProvider());
    managedClassesTableViewer.setLabelProvider(new ManagedClassesLabelProvider());
    managedClassesTableViewer.addSelectionChangedListener(event -> endableDisableButtons(event.getSelection()));
  }

  protected void endableDisableButtons(ISelection selection) {
    // Open needs only a selection, so read-only editors can still open classes; Remove also needs
    // isEditable.
    boolean enabled = !selection.isEmpty();
    buttonRemove.setEnabled(isEditable && enabled);
    buttonOpen.setEnabled(enabled);
  }

  /**
   * Creates the add, open and remove buttons next to the table.
   */
  private void createButtonsComposite() {
    // Create the buttonComposite
    Composite buttonsComposite = formToolkit.createComposite(this);
    // Keeps the buttons at the top instead of centring them next to a tall table.
    GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttonsComposite.setLayoutData(gd);
    // Create the layout
    GridLayout buttonsLayout = new GridLayout();
    buttonsLayout.numColumns = 1;
    buttonsLayout.marginWidth = 2;
    buttonsLayout.marginHeight = 2;
    buttonsComposite.setLayout(buttonsLayout);
    createAddButton(buttonsComposite);
    createOpenButton(buttonsComposite);
    createRemoveButton(buttonsComposite);
  }

  private void createAddButton(final Composite parent) {
    Button buttonAdd = formToolkit.createButton(parent, "Add", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    buttonAdd.setLayoutData(gd);
    buttonAdd.setEnabled(isEditable);
    buttonAdd.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (!modifyable.canModify()) {
          return;
        }
        ISelectionDialog selectionDlg =
            TypeSelectionDialog.create(getShell(), ivyProject).createDialog();
        if (selectionDlg.open() == Window.OK) {
          String managedClass = (String) selectionDlg.getSelection();
          if (managedClass != null) {
            // PRIMARY strength ignores case and accents, so "a.Foo" and "a.foo" count as the same
            // class. The rebuilt list comes out sorted in collator order, and any existing
            // near-duplicates are merged into one entry.
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            TreeSet<String> classes = new TreeSet<String>(collator);
            classes.addAll(fPersistenceUnit.getClazz());
            // If the class is already present, add returns false, and the list and dirty flag stay
            // untouched.
            if (classes.add(managedClass)) {
              fPersistenceUnit.getClazz().clear();
              fPersistenceUnit.getClazz().addAll(classes);
              pageParent.setDirty(true);
            }
          }
          // Runs after any OK, even when nothing was added.
          refresh();
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {}
    });
  }

  private void createOpenButton(final Composite parent) {
    buttonOpen = formToolkit.createButton(parent, "Open", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    buttonOpen.setLayoutData(gd);
    buttonOpen.setEnabled(false);
    buttonOpen.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          ISelection sel = managedClassesTableViewer.getSelection();
          if (!sel.isEmpty() && (sel instanceof IStructuredSelection)) {
            IStructuredSelection structuredSelection = (IStructuredSelection) sel;
            // Each selected name is looked up as a data class; names without one are skipped. Any
            // exception, including a resource that is not an IFile, is shown in an error dialog
            // instead of propagating.
            for (Object selection : structuredSelection.toArray()) {
              if (selection instanceof String) {
                IDataClass dataClass = IProjectDataClassManager.of(ivyProject.project())
                        .getDataClass((String) selection);
                if (dataClass != null) {
                  IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                          (IFile) dataClass.getResource());
                }
              }
            }
          }
        } catch (Exception ex) {
          SwtCommonDialogs.openErrorDialog(PersistenceUnitManagedClassesTableEditor.this, ex);
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {}
    });
  }

  private void createRemoveButton(Composite parent) {
    buttonRemove = formToolkit.createButton(parent, "Remove", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    buttonRemove.setLayoutData(gd);
    buttonRemove.setEnabled(false);

    buttonRemove.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (!modifyable.canModify()) {
          return;
        }
        ISelection sel = managedClassesTableViewer.getSelection();
        if (!sel.isEmpty() && (sel instanceof IStructuredSelection)) {
          IStructuredSelection structuredSelection = (IStructuredSelection) sel;
          for (Object selection : structuredSelection.toArray()) {
            if (selection instanceof String) {
              // Removes by exact equals, unlike Add's collator comparison. The viewer is refreshed
              // and the page marked dirty for each removed entry.
              if (fPersistenceUnit.getClazz().remove(selection)) {
                refresh();
                pageParent.setDirty(true);
              }
            }
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {}
    });

  }

  void refresh() {
    managedClassesTableViewer.refresh();
  }

  void setPersistenceUnit(Persistence.PersistenceUnit persistenceUnit) {
    fPersistenceUnit = persistenceUnit;
    // The viewer reads the unit's class list through the content provider below.
    managedClassesTableViewer.setInput(persistenceUnit);
    managedClassesTableViewer.refresh();
  }

  private static class ManagedClassesTableContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
      if (inputElement instanceof Persistence.PersistenceUnit) {
        // A PersistenceUnit input yields its class names; any other input returns null.
        return ((Persistence.PersistenceUnit) inputElement).getClazz().toArray();
      }
      return null;
    }

    @Override
    public void dispose() {}

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
  }

  private static class ManagedClassesLabelProvider extends LabelProvider
          implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      if (columnIndex == 0) {
        return entityClassImage;
      }

      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      if (columnIndex == 0 && element != null) {
        return element.toString();
      }
      return null;
    }
  }

  public boolean isStale() {
    // Only the row count is compared with the list size. For example, 3 rows against 4 classes is
    // stale, but a list of the same length with different names is not.
    if (managedClassesTableViewer.getTable().getItemCount() != fPersistenceUnit.getClazz().size()) {
      return true;
    }
    return false;
  }
}
