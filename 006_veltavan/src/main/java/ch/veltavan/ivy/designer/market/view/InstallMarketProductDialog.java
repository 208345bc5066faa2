/*
 * Dialog shown before a product is installed. It displays the product's logo and name and lets the
 * user pick a target project when one is needed, toggle install options and edit the product JSON.
 * State passes through a DialogContext: the caller supplies projects, artifacts and config, and
 * okPressed writes the chosen project and the changed option values back into it. getArtifacts
 * returns the artifacts with the edited JSON.
 */
package ch.veltavan.ivy.designer.market.view;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.DesignerUtil;
import ch.veltavan.ivy.designer.market.product.ArtifactReceiver;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.market.installer.InstallConfig;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InstallMarketProductDialog extends TitleAreaDialog
{
  /**
   * Backs the editable JSON viewer; getArtifacts reads from it, so createDialogArea must have run
   * first.
   */
  private Document productJson;
  private InstallMarketProductDialogComposite ui;
  /**
   * okPressed changes its selectedProject and installConfig to match the user's choices.
   */
  final DialogContext context;

  public InstallMarketProductDialog(Shell parentShell, DialogContext context)
  {
    super(parentShell);
    this.context = context;
  }

  @Override
  public void create()
  {
    setHelpAvailable(false);
    // The title image is set before super.create() builds the title area, and is disposed with the
    // shell because this dialog created it.
    var titleImage = createImage();
    setTitleImage(titleImage);
    super.create();
    if (titleImage != null)
    {
      getShell().addDisposeListener(e -> titleImage.dispose());
    }
    // product() parses the JSON here; a missing name gives the title "Install " with nothing after
    // it.
    setTitle("Install "+StringUtils.defaultString(context.artifacts.product().name));
  }

  private Image createImage()
  {
    // Any failure, such as an unreachable or unreadable logo, gives null and a title area without
    // an image.
    try (var stream = context.artifacts.logoUrl.toURL().openStream())
    {
      var logo = new Image(Display.getCurrent(), stream);
      // The logo is scaled to a height of 80 keeping its aspect ratio, and the source image is
      // disposed once the scaled data exists.
      var newHeight = 80;
      var newImageData = logo.getImageData().scaledTo(calculateWidth(logo.getImageData(), newHeight), newHeight);
      logo.dispose();
      return new Image(Display.getCurrent(), newImageData);
    }
    catch (Exception ex)
    {
      return null; // ignore
    }
  }

  private int calculateWidth(ImageData data, int newHeight)
  {
    // E.g. 200x100 at height 80 gives 200*80/100 = 160; integer division truncates.
    return data.width * newHeight / data.height;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    ui = new InstallMarketProductDialogComposite(parent, context.installConfig);

    if (context.needsTargetProject)
    {
      ui.projects.setInput(context.projects);
      // Tries the project of the first selected resource, and if there is none the active project;
      // if that candidate is immutable it falls back to the first listed project without trying
      // the other source.
      IIvyProject preSelectedIvyProject = Optional.ofNullable(EclipseSelectionUtil.getFirstResource(EclipseUiUtil.getActiveWorkbenchPage().getSelection()))
              .map(IvyProjectNavigationUtil::getIvyProject)
              .or(() -> Optional.ofNullable(DesignerUtil.getActiveProject()))
              .filter(p -> !p.isImmutable())
              .orElse(context.projects[0]);
      ui.projects.setSelection(new StructuredSelection(preSelectedIvyProject));
    }
    else
    {
      // The combo then has no input, so okPressed stores a null selectedProject.
      ui.hideProjects();
    }

    productJson = new Document(context.artifacts.productJsonContent);
    ui.json.setDocument(productJson);
    ui.json.setEditable(true);

    return ui;
  }

  @Override
  protected boolean isResizable()
  {
    return true;
  }

  @Override
  protected void okPressed()
  {
    // Read before super.okPressed closes the dialog and disposes its widgets.
    context.selectedProject = (IIvyProject) ui.projects.getStructuredSelection().getFirstElement();
    updateConfigValues();
    super.okPressed();
  }

  private void updateConfigValues() {
    // Collects the config values whose checkbox differs from their value (XOR of the two
    // booleans), matched by the key stored as button data; the label child is skipped by the
    // Button filter. E.g. value true with an unchecked box is collected.
    List<InstallConfig.ConfigValue> configValuesToUpdate = Arrays.stream(ui.checkboxComposite.getChildren())
            .filter(Button.class::isInstance)
            .map(Button.class::cast)
            .flatMap(button -> context.installConfig.values().stream().filter(configValue ->
                            configValue.key().equals(button.getData())
                    ).filter(configValue -> (boolean) configValue.value() ^ button.getSelection()))
            .collect(Collectors.toList());

    for (InstallConfig.ConfigValue configValue : configValuesToUpdate) {
      // Flipping each collected value makes it equal to its checkbox; the cast requires a Boolean
      // value.
      configValue.setValue(!(boolean) configValue.value());
    }
  }

  public ArtifactReceiver.Artifacts getArtifacts()
  {
    // The new Artifacts carries the edited JSON; the instance in the context stays unchanged.
    return context.artifacts.modifyJson(productJson.get());
  }

  /**
   * Exchange object between the caller and the dialog; selectedProject is the only field the
   * dialog writes.
   */
  public static class DialogContext
  {
    final IIvyProject[] projects;
    final ArtifactReceiver.Artifacts artifacts;
    final boolean needsTargetProject;
    IIvyProject selectedProject;
    final InstallConfig installConfig;

    public DialogContext(
            IIvyProject[] projects,
            ch.veltavan.ivy.designer.market.product.ArtifactReceiver.Artifacts artifacts,
            boolean needsTargetProject,
            InstallConfig installConfig
    )
    {
      this.projects = projects;
      this.artifacts = artifacts;
      this.needsTargetProject = needsTargetProject;
      this.installConfig = installConfig;
    }

    public IProject selectedProject()
    {
      // Null until OK is pressed with a project selected.
      return selectedProject == null ? null : selectedProject.getProject();
    }
  }

}
