/*
 * Holds the table of required library specifications for a library, with buttons that edit it. The
 * add, remove, up and down actions change the library configuration directly; none of them updates
 * the table, which is reloaded only by refresh. lastSelectedIndex carries the intended selection
 * from an edit to the next refresh, which reselects that row and recomputes the button states.
 * setModifyable decides whether the buttons are enabled, and canModify is checked again each time
 * an action runs. setDataModel must be called before any action or refresh, since both read
 * libraryConfiguration.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.swt.events.SelectionAdapter;

import java.util.Optional;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Master pane listing the required projects of a library
 */
class RequiredProjectsMasterPane {

   
   private ILibraryConfiguration libraryConfiguration;
   final RPMasterComposite ui;
   /**
    * Row to reselect on the next refresh; it is -1 when the table has no selection, because it is
    * copied from getSelectionIndex.
    */
   private int lastSelectedIndex = 0;
   private IModifyable modifiable;
   /**
    * Set only by setModifyable; while false, every button is disabled in librarySelectionChanged.
    */
   private boolean fIsEditable;

   RequiredProjectsMasterPane(Composite parent, final FormToolkit _formToolkit) {
      this.ui = new RPMasterComposite(parent, _formToolkit);
      this.bindActions();
   }

   private void bindActions() {
     this.ui.addButton.addSelectionListener(SelectionAdapter.onWidgetSelected(e -> addRequiredProject()));
     this.ui.removeButton.addSelectionListener(SelectionAdapter.onWidgetSelected(e -> removeRequiredProject()));
     this.ui.upButton.addSelectionListener(SelectionAdapter.onWidgetSelected(e -> moveUp()));
     this.ui.downButton.addSelectionListener(SelectionAdapter.onWidgetSelected(e -> moveDown()));
     this.ui.viewer.addSelectionChangedListener(e -> librarySelectionChanged());
   }

  public void addSelectionChangedListener(ISelectionChangedListener listener) {
     this.ui.viewer.addSelectionChangedListener(listener);
   }

   public void removeSelectionChangedListener(ISelectionChangedListener listener) {
     this.ui.viewer.removeSelectionChangedListener(listener);
   }

   /**
    * Enables the buttons depending on the current selection
    */
   protected void librarySelectionChanged() {
      // Example: with three rows and row 2 selected, add, remove and up are enabled, but down is
      // not, because 2 + 1 is not below 3.
      lastSelectedIndex = this.ui.requiredProjectsTable.getSelectionIndex();
      boolean canRemove = (lastSelectedIndex >= 0) && fIsEditable;
      boolean canUp = (lastSelectedIndex > 0) && fIsEditable;
      boolean canDown = lastSelectedIndex >= 0 &&
                        lastSelectedIndex + 1 < this.ui.requiredProjectsTable.getItemCount() &&
                        fIsEditable;
      this.ui.addButton.setEnabled(fIsEditable);
      this.ui.removeButton.setEnabled(canRemove);
      this.ui.upButton.setEnabled(canUp);
      this.ui.downButton.setEnabled(canDown);
   }

   protected void moveDown() {
      if (!canModify()) {
         return;
      }
      int index = this.ui.requiredProjectsTable.getSelectionIndex();
      // Example: with four specifications and index 2, lastSelectedIndex becomes 3 so the next
      // refresh selects the row below; index 3 is last and nothing happens.
      if (index >= 0 && index < this.libraryConfiguration.getRequiredLibrarySpecifications().size() - 1) {
         lastSelectedIndex = index + 1;

         ILibrarySpecificationConfiguration specification = this.libraryConfiguration
             .getRequiredLibrarySpecifications()
             .get(index);
         this.libraryConfiguration.moveDownRequiredLibrarySpecification(specification);
      }
   }

   protected void moveUp() {
      if (!canModify()) {
         return;
      }
      int index = this.ui.requiredProjectsTable.getSelectionIndex();
      // Index 0 cannot move up; the upper bound is checked against the model list, not the table.
      if (index > 0 && index < this.libraryConfiguration.getRequiredLibrarySpecifications().size()) {
         lastSelectedIndex = index - 1;

         ILibrarySpecificationConfiguration specification = this.libraryConfiguration
             .getRequiredLibrarySpecifications()
             .get(index);
         this.libraryConfiguration.moveUpRequiredLibrarySpecification(specification);
      }
   }

   protected void removeRequiredProject() {
      if (!canModify()) {
         return;
      }
      int index = this.ui.requiredProjectsTable.getSelectionIndex();
      if (index >= 0 && index < this.libraryConfiguration.getRequiredLibrarySpecifications().size()) {
         // Keeping the same index selects the row that slides into the removed row's place; after
         // removing the last row the index is out of range, and refresh skips reselecting.
         lastSelectedIndex = index;

         ILibrarySpecificationConfiguration specification = this.libraryConfiguration
             .getRequiredLibrarySpecifications()
             .get(index);
         this.libraryConfiguration.removeRequiredLibrarySpecification(specification);
      }
   }

   protected void addRequiredProject() {
      if (!canModify()) {
         return;
      }
      // Nothing is added when the dialog is cancelled or its text matches no library.
      selectWorkspaceProject()
        .ifPresent(this.libraryConfiguration::addRequiredLibrarySpecification);
   }

  private Optional<ILibraryConfiguration> selectWorkspaceProject() {
    RequiredProjectDialog dialog = new RequiredProjectDialog(this.ui.getShell(), this.libraryConfiguration);
    // The dialog's stored choice is read only on OK, so a library picked before Cancel is
    // discarded.
    if (dialog.open() == Window.OK) {
      return dialog.getSelectedLibrary();
    }
    return Optional.empty();
  }

   public void refresh() {
      // The table is rebuilt from a fresh array of specifications on every call, which is how
      // edits become visible.
      this.ui.viewer.setInput(this.libraryConfiguration.getRequiredLibrarySpecifications().toArray());
      if (lastSelectedIndex >= 0 && lastSelectedIndex < this.ui.requiredProjectsTable.getItemCount()) {
         this.ui.requiredProjectsTable.setSelection(lastSelectedIndex);
      }
      // Reads the restored selection back into lastSelectedIndex and updates the buttons.
      librarySelectionChanged();
   }

   public void setDataModel(ILibraryConfiguration _libraryConfiguration) {
      this.libraryConfiguration = _libraryConfiguration;
      refresh();
   }

   public void setModifyable(IModifyable _modifiable) {
      this.modifiable = _modifiable;
      // _modifiable must not be null. isImmutable sets editability once here, while canModify is
      // asked again before each edit.
      this.fIsEditable = !this.modifiable.isImmutable();
   }

   private boolean canModify() {
      if (this.modifiable != null) {
         return this.modifiable.canModify();
      }
      // Without an IModifyable, every edit is allowed.
      return true;
   }
}
