/*
 * Wraps the required-projects pane in a titled form section and ties it to the managed form life
 * cycle. initialize builds the pane inside the section and hands it the IModifyable. setFormInput
 * passes the library configuration to the pane, and refresh reloads its table. The listener
 * methods forward to the pane's viewer, so they, like setFormInput and refresh, work only after
 * initialize.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.library.ILibraryConfiguration;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class RequiredProjectsMasterPart extends SectionPart {

   private RequiredProjectsMasterPane requiredProjectsPane;

   private final IModifyable modifiable;

   public RequiredProjectsMasterPart(IModifyable _modifyable, final Composite parent,
           final FormToolkit formToolkit) {
      super(parent, formToolkit, (Section.TITLE_BAR | Section.EXPANDED));
      this.modifiable = _modifyable;
   }

   @Override
   public void initialize(IManagedForm form) {
      super.initialize(form);

      getSection().setExpanded(true);
      getSection().setText("Required Projects");
      // The pane is created here rather than in the constructor, so calls that reach the pane
      // before initialize fail with NullPointerException.
      requiredProjectsPane = new RequiredProjectsMasterPane(getSection(), form.getToolkit());
      requiredProjectsPane.setModifyable(modifiable);
      getSection().setClient(requiredProjectsPane.ui);
      getSection().marginWidth = 10;
      getSection().marginHeight = 5;
      getSection().setLayoutData(new TableWrapData(256));
   }

   @Override
   public boolean setFormInput(Object input) {
     // Input must be an ILibraryConfiguration; the pane stores it and reloads its table at once.
     this.requiredProjectsPane.setDataModel((ILibraryConfiguration) input);
     return super.setFormInput(input);
   }

   @Override
   public boolean isStale() {
     // Reporting stale on every call keeps this part in each stale-part refresh of the managed
     // form.
     return true;
   }

   @Override
   public void refresh() {
     // Reloads the table from the library configuration first, then lets the base part update its
     // own state.
     this.requiredProjectsPane.refresh();
     super.refresh();
   }

   public void addSelectionChangedListener(ISelectionChangedListener listener) {
      this.requiredProjectsPane.addSelectionChangedListener(listener);
   }

   public void removeSelectionChangedListener(ISelectionChangedListener listener) {
      this.requiredProjectsPane.removeSelectionChangedListener(listener);
   }
}
