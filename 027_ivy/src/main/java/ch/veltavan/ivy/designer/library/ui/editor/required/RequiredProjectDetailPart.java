/*
 * Details page of a master-details block for the required project currently selected. The managed
 * form calls initialize, which stores the form, before createContents, which needs the form's
 * toolkit. selectionChanged takes the first selected element as the current
 * ILibrarySpecificationConfiguration, and refresh pushes its ID and version range into the pane.
 * Each version edit writes the range straight into the model and posts an information or warning
 * message on the version field; the page never reports itself dirty and commit does nothing.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.swt.SwtUtil;

import java.util.Objects;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class RequiredProjectDetailPart implements IDetailsPage {

  private IManagedForm managedForm;

  private RequiredProjectDetailPane panel;
  private final IModifyable modifiable;
  private ILibrarySpecificationConfiguration requiredLibrary;

  public RequiredProjectDetailPart(IModifyable _modifyable) {
    this.modifiable = _modifyable;
  }

  @Override
  public void createContents(Composite parent) {
    TableWrapLayout layout = new TableWrapLayout();
    layout.topMargin = 5;
    layout.leftMargin = 5;
    layout.rightMargin = 10;
    layout.bottomMargin = 0;
    layout.numColumns = 1;
    parent.setLayout(layout);
    SectionPart part = new SectionPart(parent, managedForm.getToolkit(), Section.TITLE_BAR | Section.EXPANDED);
    part.getSection().setExpanded(true);
    part.getSection().setText("Required Project Details");
    panel = new RequiredProjectDetailPane(part.getSection(), managedForm.getToolkit(), 0);
    // Both listeners run versionChanged, so one edit can set the same range and message more than
    // once.
    panel.version.addModifyListener(evt -> versionChanged());
    // SWT.Segments
    panel.version.addListener(49, evt -> versionChanged());
    
    SwtUtil.makeReadonly(panel, modifiable.isImmutable());
    part.getSection().setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
    part.getSection().setClient(panel);
    // Packing sizes the parent to its preferred size after the section and its client are in
    // place.
    parent.pack();
  }
  
  /**
   * refresh's setText also fires this, writing the value just read back into the model. A selected
   * requiredLibrary must exist, or the call throws.
   */
  private void versionChanged() {
    String rawVersion = panel.version.getText();
    requiredLibrary.setVersionRange(rawVersion);
    validateVersion(rawVersion);
  }

  private void validateVersion(String rawVersion) {
    // Only the exact text "${project.version}" gets the information message showing the owning
    // library's version.
    if ("${project.version}".equals(rawVersion)) {
      versionMessage(IMessageProvider.INFORMATION,
              "${project.version} resolves to " + requiredLibrary.getLibraryConfiguration().getVersion().getRaw());
      return;
    }
    // A comma marks a range such as "[1.0,2.0)", which earns a warning instead of an error, so the
    // value is still stored.
    if (rawVersion.contains(",")) {
      versionMessage(IMessageProvider.WARNING,
              "This is an unrecommend range dependency; prefer a strict version instead!");
      return;
    }
    // Any other version clears earlier messages on the field.
    managedForm.getMessageManager().removeMessages(panel.version);
  }

  private void versionMessage(int type, String message) {
    int key = 123; // just a constant, because we are not interested in specific messages
    // Adding with the same key on the same control replaces the previous message, so the field
    // never shows the information and the warning at once.
    managedForm.getMessageManager().addMessage(key, message, null, type, panel.version);
  }

  @Override
  public void initialize(IManagedForm form) {
    this.managedForm = form;
  }

  @Override
  public boolean isStale() {
    // Before any selection there is nothing to compare, so the page is never stale.
    if (this.requiredLibrary == null) {
      return false;
    }

    if (!new ID(panel.groupId.getText(), panel.artifactId.getText())
            .equals(requiredLibrary.getId()))
            {
      return true;
    }
    // Objects.equals treats a null range and a null text as equal without throwing.
    if (!Objects.equals(panel.version.getText(), requiredLibrary.getVersionRange())) {
      return true;
    }
    return false;
  }

  @Override
  public void refresh() {
    // Needs a current selection, since requiredLibrary is read without a null check.
    ID id = requiredLibrary.getId();
    panel.groupId.setText(id.groupId());
    panel.artifactId.setText(id.id());
    panel.version.setText(requiredLibrary.getVersionRange());
  }

  @Override
  public void selectionChanged(IFormPart part, ISelection selection) {
    this.requiredLibrary = (ILibrarySpecificationConfiguration) EclipseSelectionUtil.getFirstElement(selection);
    refresh();
  }

  @Override
  public boolean isDirty() {
    // Edits go to the model immediately, so this page never holds unsaved state of its own.
    return false;
  }

  @Override
  public boolean setFormInput(Object input) {
    // The form input is ignored, because the shown object comes only from the master selection.
    return true;
  }

  @Override
  public void commit(boolean onSave) {}

  @Override
  public void dispose() {}

  @Override
  public void setFocus() {}
}
