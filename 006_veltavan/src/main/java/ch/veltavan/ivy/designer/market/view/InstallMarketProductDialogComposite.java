/*
 * Builds the body of the install dialog from top to bottom: a project combo row, a set of
 * checkboxes generated from the InstallConfig values, and a collapsible JSON viewer. Each checkbox
 * carries its config key as widget data and starts from the config's Boolean value, which is how
 * the dialog maps the boxes back to config values. The fields are public so the dialog can drive
 * the combo, the viewer and the checkboxes directly.
 */
package ch.veltavan.ivy.designer.market.view;

import ch.veltavan.ivy.guiComponents.swt.viewers.json.JsonViewer;
import ch.veltavan.ivy.market.installer.InstallConfig;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class InstallMarketProductDialogComposite extends Composite
{

  private final Composite projectComposite;
  public final ComboViewer projects;
  public final SourceViewer json;
  public final Composite checkboxComposite;

  public InstallMarketProductDialogComposite(Composite parent, InstallConfig installConfig)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    projectComposite = new Composite(this, SWT.NONE);
    projectComposite.setLayout(new GridLayout(2, false));
    projectComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    Label projectsLabel = new Label(projectComposite, SWT.NONE);
    projectsLabel.setText("Project");
    // Created after the label so the combo takes the second grid column.
    projects = createProjectsCombo();
    projects.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    // Initialize the checkboxComposite
    checkboxComposite = new Composite(this, SWT.NONE);

    // With no config values the composite gets no layout and no children.
    if (! installConfig.values().isEmpty()) {
      Label installConfigLabel = new Label(checkboxComposite, SWT.NONE);
      // The label is the first child, which is why the dialog keeps only Button children.
      installConfigLabel.setText(installConfig.label());
      installConfigLabel.setToolTipText(installConfig.toolTip());

      checkboxComposite.setLayout(new GridLayout(1, false)); // Set a layout for the checkboxComposite

      for (var configValue : installConfig.values()) {
        Button button = new Button(checkboxComposite, SWT.CHECK);
        button.setText(configValue.label());
        // The key stored as data is what the dialog matches config values against.
        button.setData(configValue.key());
        // The cast requires every config value to be a Boolean.
        button.setSelection((Boolean) configValue.value());
      }
    }

    ExpandableComposite jsonExpander = new ExpandableComposite(this, SWT.NONE);
    // Fills the remaining space, so the viewer grows when the dialog is resized.
    jsonExpander.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    jsonExpander.setText("json");
    // Parented to the expander and set as its client; with SWT.NONE style the expander starts
    // collapsed.
    json = new JsonViewer(jsonExpander, new VerticalRuler(10), SWT.V_SCROLL | SWT.MULTI);
    json.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    jsonExpander.setClient(json.getControl());
  }

  private ComboViewer createProjectsCombo()
  {
    // Read-only, so only listed projects can be chosen.
    ComboViewer viewer = new ComboViewer(projectComposite, SWT.READ_ONLY | SWT.BORDER);
    viewer.setLabelProvider(new LabelProvider(){
      @Override
      public String getText(Object element)
      {
        // Elements must be IIvyProject, the type the dialog passes to setInput.
        return ((IIvyProject)element).getName();
      }
    });
    // Lets setInput take the IIvyProject array directly.
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    return viewer;
  }

  /**
   * Standalone preview of this composite
   */
  public static void main(String[] args) {
    RootTestShell.run(s -> new InstallMarketProductDialogComposite(s, InstallConfig.EMPTY));
  }

  public void hideProjects()
  {
    projectComposite.setVisible(false);
    GridData data = (GridData) projectComposite.getLayoutData();
    // Hiding alone would leave a blank row; exclude takes the composite out of the grid layout.
    data.exclude = true;
    projectComposite.setLayoutData(data);
  }
}
