/*
 * Shows a modal picker of workspace libraries that the edited library does not yet require, and
 * reports which one the user chose. createDialogArea fills a combo with one display string per
 * candidate and keeps a map from each string back to its library. On any button press the combo
 * text is looked up in that map, and the match is stored for getSelectedLibrary to return after
 * open() finishes. Candidates leave out the edited library itself and every library whose id it
 * already lists among its required specifications.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class RequiredProjectDialog extends Dialog {

  private Combo combo;
  private ILibraryConfiguration requiredLibrary;
  private final ILibraryConfiguration library;
  /**
   * Keys are the exact strings added to the combo, so only text equal to one of them resolves to a
   * library; two libraries with the same project name and id share one key, and the later put
   * replaces the earlier.
   */
  private final Map<String, ILibraryConfiguration> displayStringMap = new HashMap<>();

  RequiredProjectDialog(Shell parentShell, ILibraryConfiguration library) {
    super(parentShell);
    this.library = library;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite comp = (Composite) super.createDialogArea(parent);

    ((GridLayout) comp.getLayout()).numColumns = 2;

    Label idLabel = new Label(comp, SWT.RIGHT);
    idLabel.setText("Select project:");

    combo = new Combo(comp, SWT.DROP_DOWN);
    try {
      for (var lib : getAvailableWorkspaceLibraries()) {
        String displayString = MessageFormat.format("{0} (ID: {1})", lib.project().name(), lib.getId());
        combo.add(displayString);
        displayStringMap.put(displayString, lib);
      }
    } catch (ResourceDataModelException ex) {
      // A failure to read the workspace libraries is rethrown unchecked, so the dialog area is not
      // built.
      throw new RuntimeException(ex);
    }
    combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    return comp;
  }

  private List<ILibraryConfiguration> getAvailableWorkspaceLibraries() throws ResourceDataModelException {
    List<ILibraryConfiguration> libraries = new ArrayList<>(ILibraryConfigurationManager.instance().getLibraryConfigurations());
    Iterator<ILibraryConfiguration> it = libraries.iterator();
    while (it.hasNext()) {
      var workspaceLibrary = it.next();
      // Matching is by id: when editing library "a" that requires "b", both "a" and "b" are
      // removed and the remaining entries are the libraries not yet linked.
      if (workspaceLibrary.getId().equals(library.getId())) {
        it.remove();
        continue;
      }
      for (var required : library.getRequiredLibrarySpecifications()) {
        if (required.getId().equals(workspaceLibrary.getId())) {
          it.remove();
          break;
        }
      }
    }
    return libraries;
  }

  @Override
  protected void buttonPressed(int buttonId) {

    String displayString = combo.getText();
    // Blank text keeps any earlier value; non-blank text that matches no key, possible because the
    // combo is editable, sets null. This runs for every button, so callers must read the result
    // only after OK.
    if (!StringUtils.isBlank(displayString)) {
      requiredLibrary = displayStringMap.get(displayString);
    }

    super.buttonPressed(buttonId);
  }

  public Optional<ILibraryConfiguration> getSelectedLibrary() {
    return Optional.ofNullable(requiredLibrary);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Add Required Project");
  }
}
