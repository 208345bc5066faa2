/*
 * Builds the "Users" section on the master side of a forms editor. It has a two-column table of
 * users (username and full name) and a column of New, Remove, Sort, Import and Export buttons. The
 * managed form's input is cast to IUserConfiguration, which backs the table and receives every
 * add, remove, sort, import and export. Table selection changes set whether Remove is enabled and
 * are forwarded to the managed form. Editability is read once from the IModifyable when the block
 * is built, and each editing handler checks canModify again on every click.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.InvalidUsernameException;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.wizard.CommonWizards;
import ch.veltavan.validation.SimpleValidator;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class UserMasterBlock {

  /**
   * Filter patterns for the import and export file dialogs: the first matches only files named
   * users.xml, and "*.*" matches any name containing a dot.
   */
  private static final String[] USER_CONFIG_FILE_EXTENSIONS = new String[] {"users.xml", "*.*"};

  private final IUserConfiguration fUserConfiguration;
  private final IModifyable fModifyable;
  private final IManagedForm fManagedForm;
  private final FormToolkit fFormToolkit;
  private TableViewer fUserTableViewer;
  private Button fBtnAdd;
  private Button fBtnRemove;
  private Button fBtnSort;
  private Button fBtnImport;
  private Button fBtnExport;
  private SectionPart fSectionPart;
  private final Shell fShell;
  /**
   * Fixed at construction from !isImmutable(); it sets the initial enabled state of New, Sort and
   * Import, and caps Remove's enabled state whenever the selection changes.
   */
  private final boolean isEditable;

  /**
   * The order of the assignments matters: getUserConfiguration reads fManagedForm, so fManagedForm
   * must be set first. createGlobalSection runs last because the table it builds uses
   * fUserConfiguration as viewer input.
   */
  public UserMasterBlock(Composite parent, IModifyable modifyable, IManagedForm managedForm) {
    this.fModifyable = modifyable;
    this.fManagedForm = managedForm;
    this.fFormToolkit = managedForm.getToolkit();
    this.fShell = managedForm.getForm().getShell();
    this.isEditable = !modifyable.isImmutable();
    this.fUserConfiguration = getUserConfiguration();
    createGlobalSection(parent);
  }

  /**
   * The section is wrapped in a SectionPart and added to the managed form, so that this part can
   * be passed as the source of fireSelectionChanged.
   */
  private void createGlobalSection(Composite parent) {
    Section section = fFormToolkit.createSection(parent, Section.TITLE_BAR);
    section.setText("Users");
    section.marginWidth = 10;
    section.marginHeight = 5;
    fSectionPart = new SectionPart(section);
    fManagedForm.addPart(fSectionPart);
    section.setClient(getClientComposite(section));
  }

  /**
   * Two grid columns: the table fills the first, and the vertical button stack sits in the second.
   */
  private Composite getClientComposite(Section section) {
    Composite client = fFormToolkit.createComposite(section, SWT.WRAP);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    client.setLayout(layout);
    createUserTable(client);
    createButtons(client);
    fFormToolkit.paintBordersFor(client);
    return client;
  }

  /**
   * SWT.MULTI allows several rows to be selected, which Remove relies on. The content provider is
   * given the whole IUserConfiguration as input.
   */
  private void createUserTable(Composite parent) {
    Table userTable = fFormToolkit.createTable(parent, SWT.MULTI);
    TableColumn columnUsername = new TableColumn(userTable, SWT.LEFT);
    columnUsername.setText("Username");
    columnUsername.setWidth(130);
    TableColumn columnFullname = new TableColumn(userTable, SWT.LEFT);
    columnFullname.setText("Full name");
    columnFullname.setWidth(200);
    userTable.setHeaderVisible(true);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.heightHint = 50;
    gd.widthHint = 150;
    userTable.setLayoutData(gd);
    fUserTableViewer = new TableViewer(userTable);
    fUserTableViewer.setContentProvider(new UserTableContentProvider());
    fUserTableViewer.setLabelProvider(new UserTableLabelProvider());
    fUserTableViewer.setInput(fUserConfiguration);
    // Each selection change does two things: it recomputes Remove's enabled state and notifies the
    // managed form's parts, which is how the details side learns which user to show.
    fUserTableViewer.addSelectionChangedListener(event -> {
      updateButtonEnabledState();
      fManagedForm.fireSelectionChanged(fSectionPart, event.getSelection());
    });
  }

  private void createButtons(Composite parent) {
    Composite buttons = fFormToolkit.createComposite(parent);
    GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    buttons.setLayoutData(gd);
    GridLayout buttonsLayout = new GridLayout();
    buttonsLayout.numColumns = 1;
    buttonsLayout.marginWidth = 2;
    buttonsLayout.marginHeight = 2;
    buttons.setLayout(buttonsLayout);
    createAddButton(buttons);
    createRemoveButton(buttons);
    createSortButton(buttons);
    createImportButton(buttons);
    createExportButton(buttons);
  }

  private void createAddButton(Composite parent) {
    fBtnAdd = fFormToolkit.createButton(parent, "New", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    fBtnAdd.setLayoutData(gd);
    fBtnAdd.setEnabled(isEditable);
    fBtnAdd.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Re-checked on every click, in addition to the enabled state set at construction.
        if (!fModifyable.canModify()) {
          return;
        }
        // The validator is rebuilt on each click, so it blocks the usernames present at that
        // moment; a null result skips the add.
        String username = CommonWizards.openInputDialog(fShell,
            "New user",
            "Create a new user",
            "Username",
            "Add a new user to the configuration",
            getUserValidator());
        if (username != null) {
          try {
            // The viewer is refreshed before selecting so the new user exists as a row. The reveal
            // flag scrolls to it, and the resulting selection event also updates the details side.
            IUser user = fUserConfiguration.addUser(username);
            fUserTableViewer.refresh();
            fUserTableViewer.setSelection(new StructuredSelection(user), true);
          } catch (InvalidUsernameException ex) {
            // A rejection from addUser is shown through the bug dialog, not as an input message.
            SwtCommonDialogs.openBugDialog(fShell, ex);
          }
        }
      }

      // Blocks any username already in the configuration and limits input to 200 characters.
      private SimpleValidator getUserValidator() {
        var existingUsers = new HashSet<String>();
        for (var user : fUserConfiguration.getUsers()) {
          existingUsers.add(user.getUsername());
        }
        return new SimpleValidator.Builder("user")
            .existingValuesToBlock(existingUsers)
            .maxInputLength(200)
            .build();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
  }

  private void createRemoveButton(Composite parent) {
    fBtnRemove = fFormToolkit.createButton(parent, "Remove", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    fBtnRemove.setLayoutData(gd);
    // Starts disabled because nothing is selected yet; updateButtonEnabledState turns it on once a
    // row is selected.
    fBtnRemove.setEnabled(false);
    fBtnRemove.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (!fModifyable.canModify()) {
          return;
        }
        // Nothing happens with an empty selection; otherwise a yes/no confirmation comes first.
        if (getUserSelectionCount() > 0) {
          if (SwtCommonDialogs.openQuestionDialog(fShell,
                  "Delete user(s)",
                  "Do you really want to delete the selected user(s)?")) {
            // Removes each selected IUser from the configuration in selection order; non-user
            // selection elements are already filtered out by getSelectedUsers.
            for (IUser user : getSelectedUsers()) {
              fUserConfiguration.removeUser(user);
            }
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
  }

  private void createSortButton(Composite parent) {
    fBtnSort = fFormToolkit.createButton(parent, "Sort", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    fBtnSort.setLayoutData(gd);
    fBtnSort.setEnabled(isEditable);
    fBtnSort.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (!fModifyable.canModify()) {
          return;
        }
        // Reordering is done on the configuration itself, not on the viewer's sorter.
        fUserConfiguration.sortUsersByUsername();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
  }

  private void createImportButton(Composite parent) {
    fBtnImport = fFormToolkit.createButton(parent, "Import", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    fBtnImport.setLayoutData(gd);
    fBtnImport.setEnabled(isEditable);
    fBtnImport.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (!fModifyable.canModify()) {
          return;
        }

        FileDialog fileDialog = new FileDialog(fShell, SWT.OPEN);
        fileDialog.setFilterExtensions(USER_CONFIG_FILE_EXTENSIONS);
        // open returns null when the dialog is cancelled, and then nothing is imported.
        String filePath = fileDialog.open();
        if (filePath != null) {
          try {
            Path f = Path.of(filePath);
            // Asks the configuration which usernames in the file already exist. A null or empty
            // list skips the warning.
            List<String> conflicts = fUserConfiguration.getImportConflicts(f);
            if (conflicts != null && conflicts.size() > 0) {
              StringBuilder names = new StringBuilder();
              for (String s : conflicts) {
                names.append(s).append(", ");
              }
              // Drops the trailing ", " left by the loop; e.g. conflicts [anna, ben] build "anna,
              // ben, " and become "anna, ben". The list is non-empty here, so the length is at
              // least 2.
              names.setLength(names.length() - 2);
              if (!SwtCommonDialogs.openQuestionDialog(fShell,
                      "Import warning",
                      "The following users are already present in the current configuration and will be overwritten by the imported ones. "
                      + "Do you want to continue?\n" + names)) {
                return;
              }
            }

            // Runs only if there were no conflicts or the user confirmed overwriting; the returned
            // count is shown in the success message.
            int importedUsers = fUserConfiguration.importConfiguration(f);
            SwtCommonDialogs.openInformationDialog(fShell,
                    "Import success",
                    importedUsers + " users were imported successfully");
          } catch (Exception ex) {

            // Any exception from path parsing, the conflict check or the import ends here as a
            // single error dialog.
            SwtCommonDialogs.openErrorDialog(fShell, "Import error",
                    "The file could not be imported.", ex);
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
  }

  private void createExportButton(Composite parent) {
    fBtnExport = fFormToolkit.createButton(parent, "Export", SWT.PUSH);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    fBtnExport.setLayoutData(gd);

    fBtnExport.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Writes the current configuration to the chosen path; a cancelled dialog returns null and
        // nothing is written.
        FileDialog fileDialog = new FileDialog(fShell, SWT.SAVE);
        fileDialog.setFilterExtensions(USER_CONFIG_FILE_EXTENSIONS);
        String saveTo = fileDialog.open();
        if (saveTo != null) {
          Path f = Path.of(saveTo);
          try {
            fUserConfiguration.exportConfiguration(f);
            SwtCommonDialogs.openInformationDialog(fShell,
                    "Export success",
                    "Export of the user configuration was successful");
          } catch (Exception ex) {
            SwtCommonDialogs.openErrorDialog(fShell,
                    "Export error",
                    "Could not export the user configuration", ex);
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
  }

  /**
   * Collects the IUser elements of a structured selection, skipping anything else; an empty or
   * non-structured selection gives an empty list, never null.
   */
  private List<IUser> getSelectedUsers() {
    List<IUser> selectedUser = new ArrayList<>();
    ISelection sel = fUserTableViewer.getSelection();
    if (!sel.isEmpty() && sel instanceof IStructuredSelection) {
      IStructuredSelection structuredSelection = (IStructuredSelection) sel;
      Iterator<?> iterator = structuredSelection.iterator();
      while (iterator.hasNext()) {
        Object obj = iterator.next();
        if (obj instanceof IUser) {
          selectedUser.add((IUser) obj);
        }
      }
      return selectedUser;
    } else {
      return selectedUser;
    }
  }

  /**
   * Counts all elements of a structured selection, not only IUser ones; empty or non-structured
   * selections count as 0.
   */
  private int getUserSelectionCount() {
    ISelection sel = fUserTableViewer.getSelection();
    if (!sel.isEmpty() && sel instanceof IStructuredSelection) {
      IStructuredSelection structuredSelection = (IStructuredSelection) sel;
      return structuredSelection.size();
    }
    return 0;
  }

  /**
   * A non-null user updates only that row's labels; null refreshes the whole table, e.g. after
   * users were added or removed elsewhere.
   */
  void refresh(IUser changedUser) {
    if (changedUser != null) {
      fUserTableViewer.refresh(changedUser);
    } else {
      fUserTableViewer.refresh();
    }
  }

  /**
   * Remove is enabled only when at least one row is selected and the editor was editable at
   * construction.
   */
  private void updateButtonEnabledState() {
    int selectionSize = getUserSelectionCount();
    if (selectionSize == 0) {
      fBtnRemove.setEnabled(false);
    } else if (selectionSize >= 1) {
      fBtnRemove.setEnabled(isEditable);
    }
  }

  /**
   * Assumes the managed form's input is an IUserConfiguration; any other type throws
   * ClassCastException while the block is built.
   */
  private IUserConfiguration getUserConfiguration() {
    return (IUserConfiguration) fManagedForm.getInput();
  }
}
