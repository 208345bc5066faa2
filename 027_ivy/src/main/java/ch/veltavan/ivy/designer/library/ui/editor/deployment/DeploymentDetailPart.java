/*
 * Binds the deployment pane to an ILibraryConfiguration inside a titled form section. setFormInput
 * stores the configuration, refresh copies the model values into the widgets, and each modify
 * event writes the widgets back through saveToDataModel. The isRefreshing flag stops that
 * write-back while refresh itself is setting widget text. When the editor refuses changes,
 * saveToDataModel puts the model values back into the widgets by calling refresh. isStale compares
 * each widget with its model value.
 */
package ch.veltavan.ivy.designer.library.ui.editor.deployment;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.swt.SwtUtil;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

class DeploymentDetailPart extends SectionPart {
  private DeploymentDetailPane panel;
  private ILibraryConfiguration libraryConfiguration;
  private final IModifyable modifiable;
  /**
   * This is true only inside refresh, so programmatic setText calls do not loop back into the
   * model.
   */
  private boolean isRefreshing = false;

  private final ModifyListener modifyListener =
      e -> {
        if (!isRefreshing) {
          saveToDataModel();
        }
      };

  /**
   * Empty text (a deletion), a typed period, or text made only of letters, digits, '-', '.' and
   * '_' is accepted. Pasting "my lib" is rejected because of the space.
   */
  private final VerifyListener idInputVerifier =
      e -> {
        if (StringUtils.isEmpty(e.text)) {
          return;
        }
        if ('.' == e.character) {
          return;
        }
        if (Pattern.matches("[a-zA-Z0-9\\-\\._]*", e.text)) {
          return;
        }
        // Cancelling the event drops the insertion, so the field keeps its previous text.
        e.doit = false; // disallow the action
      };

  DeploymentDetailPart(IModifyable _modifyable, Composite parent, FormToolkit toolkit) {
    super(parent, toolkit, Section.TITLE_BAR);
    this.modifiable = _modifyable;
  }

  @Override
  public void initialize(IManagedForm form) {
    super.initialize(form);
    getSection().setExpanded(true);
    getSection().setText("Deployment Information");
    panel = new DeploymentDetailPane(getSection(), form.getToolkit());
    panel.groupId.addModifyListener(modifyListener);
    // Only the two ID fields are filtered; version, description and provider accept any
    // characters.
    panel.groupId.addVerifyListener(idInputVerifier);
    panel.artifactId.addModifyListener(modifyListener);
    panel.artifactId.addVerifyListener(idInputVerifier);
    panel.version.addModifyListener(modifyListener);
    panel.descriptionText.addModifyListener(modifyListener);
    panel.providerText.addModifyListener(modifyListener);
    // Making the pane the section's client shows it as the section body; the pane was created with
    // the section as its parent for this purpose.
    getSection().setClient(panel);

    // The read-only state follows the editor's isImmutable flag at creation time.
    SwtUtil.makeReadonly(panel, modifiable.isImmutable());
  }

  @Override
  public void refresh() {
    // The finally block clears the flag even if a getter throws; a flag left set would make every
    // later edit be ignored silently.
    try {
      isRefreshing = true;
      panel.groupId.setText(libraryConfiguration.getId().groupId());
      panel.artifactId.setText(libraryConfiguration.getId().id());
      panel.version.setText(libraryConfiguration.getVersion().getRaw());
      // SWT's setText rejects null, so a missing description or provider is shown as an empty
      // string.
      panel.descriptionText.setText(nullSafe(libraryConfiguration.getDescription()));
      panel.providerText.setText(nullSafe(libraryConfiguration.getProviderName()));
    } finally {
      isRefreshing = false;
    }
    super.refresh();
  }

  private static String nullSafe(String input) {
    if (input == null) {
      return "";
    }
    return input;
  }

  @Override
  public boolean isStale() {
    // A null description or provider counts as equal to an empty field, matching what refresh
    // displays.
    if (!libraryConfiguration
        .getId()
        .equals(new ID(panel.groupId.getText(), panel.artifactId.getText()))) {
      return true;
    }
    if (!nullSafe(libraryConfiguration.getDescription()).equals(panel.descriptionText.getText())) {
      return true;
    }
    if (!nullSafe(libraryConfiguration.getProviderName()).equals(panel.providerText.getText())) {
      return true;
    }
    if (!libraryConfiguration.getVersion().equals(new Version(panel.version.getText()))) {
      return true;
    }
    return false;
  }

  /**
   * Each setter is called only when the value really differs, so unchanged fields cause no model
   * change events.
   */
  protected void saveToDataModel() {
    if (canModify()) {
      ID id = new ID(panel.groupId.getText(), panel.artifactId.getText());
      if (!libraryConfiguration.getId().equals(id)) {
        libraryConfiguration.setId(id);
      }
      if (!nullSafe(libraryConfiguration.getDescription()).equals(panel.descriptionText.getText())) {
        libraryConfiguration.setDescription(panel.descriptionText.getText());
      }
      if (!nullSafe(libraryConfiguration.getProviderName()).equals(panel.providerText.getText())) {
        libraryConfiguration.setProviderName(panel.providerText.getText());
      }
      updateVersion();
    } else {
      // When edits are not allowed, the user's text is overwritten with the model values; the
      // isRefreshing guard keeps this from calling back here.
      this.refresh();
    }
  }

  private void updateVersion() {
    Version version = new Version(panel.version.getText());
    // A version ending in '-', such as "1.0.0-" while typing "1.0.0-SNAPSHOT", is not stored until
    // the qualifier is typed.
    if (version.getRaw().endsWith("-")) {
      return;
    }
    if (!libraryConfiguration.getVersion().equals(version)) {
      libraryConfiguration.setVersion(version);
    }
  }

  private boolean canModify() {
    // Without an IModifyable, every edit is accepted.
    if (modifiable == null) {
      return true;
    }
    return modifiable.canModify();
  }

  @Override
  public boolean setFormInput(Object input) {
    // The input must be an ILibraryConfiguration, otherwise the cast throws, and it has to be set
    // before refresh or isStale runs.
    libraryConfiguration = (ILibraryConfiguration) input;
    return super.setFormInput(input);
  }
}
