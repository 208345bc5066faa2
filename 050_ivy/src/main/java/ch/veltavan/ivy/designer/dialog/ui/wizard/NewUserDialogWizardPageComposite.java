/*
 * Builds the SWT controls of the new user dialog wizard page and exposes them to the page through
 * package-private getters, which fill and read them. initialize must run once after construction;
 * until then every widget field is null. It stacks a two-column group of label and control rows
 * above a "Finally..." group of check boxes. The radio buttons are built from the view technology
 * registry, filtered by the identifiers passed in. Choosing one, by the user or through
 * setViewTechnologyIdentifier, stores its identifier and enables the view type and layout combos
 * only for XHTML technologies.
 */
package ch.veltavan.ivy.designer.dialog.ui.wizard;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.theme.SwtThemeFix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * NewUserDialogWizardPageComposite is a SWT composite that assembles and combines all the UI elements of a 
 * NewUserDialogWizardPage.
 *
 */
public class NewUserDialogWizardPageComposite extends Composite
{
  private Group group;
  /**
   * One radio button per registered technology whose identifier was passed to initialize, in
   * registry order; each button's data holds that identifier.
   */
  private final List<Button> viewTechnology = new ArrayList<>();
  
  private Combo viewType;
  private Combo layout;
  private Text namespace;
  private Text name;
  private Button openProcess;
  private Button openPanel;
  private Button openDataclass;
  private Combo project;
  private ComboViewer projectViewer;
  /**
   * Identifier of the chosen radio button; stays null until a selection event or a matching
   * setViewTechnologyIdentifier call.
   */
  private String selectedViewTechnology;

  private Link htmlLayoutPreferencesLink;
  
  public NewUserDialogWizardPageComposite(Composite parent, int style)
  {
    super(parent, style);
  }
  
  /**
   * Builds the main group before the "Finally..." group, so the single-column GridLayout shows it
   * on top.
   */
  public void initialize(List<String> selectableViewTechnologies)
  {
    createGroup(selectableViewTechnologies);
    createFinallyGroup();
    
    // Fixed starting size in pixels; the GridLayout then places the two groups one below the
    // other.
    this.setSize(new Point(580, 330));
    this.setLayout(new GridLayout());
  }

  private void createGroup(List<String> selectableViewTechnologies)
  {
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    group = new Group(this, 2);
    group.setText("New User Dialog");
    group.setLayout(gridLayout);
    group.setLayoutData(grid());
    SwtThemeFix.inheritBackground(group);

    // In the two-column grid, each label followed by its control forms one row, so the creation
    // order below sets the row order.
    Label projectLabel = new Label(group, SWT.NONE);
    projectLabel.setText("&Project:");
    createProjectCombo();
    
    Label namespaceLabel = new Label(group, SWT.NONE);
    namespaceLabel.setText("Name&space:");
    namespace = new Text(group, SWT.BORDER);
    namespace.setLayoutData(grid());

    Label rdNameLabel = new Label(group, SWT.NONE);
    rdNameLabel.setText("&Name:");
    name = new Text(group, SWT.BORDER);
    name.setLayoutData(grid());

    // Top-aligned so the label stays beside the first radio button when the column holds several.
    GridData grid = new GridData();
    grid.verticalAlignment = SWT.TOP;
    Label viewTechnologyLabel = new Label(group, SWT.NONE);
    viewTechnologyLabel.setLayoutData(grid);
    viewTechnologyLabel.setText("Dialog &Type:");
    // Always fills the second column, even with no radio buttons, because the button composite is
    // created before the empty-list check.
    createViewTechnologyGroup(selectableViewTechnologies);
    
    Label viewTypeLabel = new Label(group, SWT.NONE);
    viewTypeLabel.setText("View &Type:");
    // View type and layout combos start empty and read-only; callers add their items.
    viewType = createViewCombo();

    Label layoutLabel = new Label(group, SWT.NONE);
    layoutLabel.setText("Layout:");
    layout = createViewCombo();
    
    createHtmlLayoutPreferencesLink();
  }
    
  private void createFinallyGroup()
  {
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 5;
    gridLayout.verticalSpacing = 5;
    Group finallyGroup = new Group(this, SWT.NULL);
    finallyGroup.setText("Finally...");
    finallyGroup.setLayout(gridLayout);
    finallyGroup.setLayoutData(grid());
    SwtThemeFix.inheritBackground(finallyGroup);
    
    Label finallyLabel = new Label(finallyGroup, SWT.NONE);
    finallyLabel.setText("After creation open the following files: ");
    openPanel = new Button(finallyGroup,SWT.CHECK);
    openPanel.setText("View");
    openProcess = new Button(finallyGroup,SWT.CHECK);
    openProcess.setText("Logic");
    openDataclass = new Button(finallyGroup,SWT.CHECK);
    openDataclass.setText("Data Class");

  }
  
  /**
   * Returns a new GridData on each call, since SWT does not allow one GridData to be shared by
   * several controls.
   */
  private GridData grid()
  {
    GridData grid = new GridData();
    grid.grabExcessHorizontalSpace = true;
    grid.verticalAlignment = GridData.CENTER;
    grid.horizontalAlignment = SWT.FILL;
    return grid;
  }

  private void createViewTechnologyGroup(List<String> selectableViewTechnologies)
  {
    Composite buttonGroup = new Composite(group, SWT.NONE);
    RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
    rowLayout.marginTop = 0;
    buttonGroup.setLayout(rowLayout);
    
    // keep the selected view technology up to date with the current user selection
    SelectionListener selectionListener = SelectionListener.widgetSelectedAdapter(e -> {
      // Shared by all radio buttons; the button's data is the configuration identifier set when
      // the button is created.
      updateSelectedViewTechnology((String) ((Button) e.getSource()).getData());
    });
    
    // With no selectable identifiers the composite stays empty, and selectedViewTechnology stays
    // null unless set later.
    if (selectableViewTechnologies.isEmpty())
    {
      return;
    }

    // create a radio button for each registered view technology that is selectable
    ViewTechnologyConfigurationRegistry registry = ViewTechnologyConfigurationRegistry.getInstance();
    for (IViewTechnologyConfiguration config : registry.getRegisteredViewTechnologies())
    {
      // The list only filters: button order follows the registry, and an identifier with no
      // registered configuration gets no button.
      if (selectableViewTechnologies.contains(config.getIdentifier()))
      {
        Button button = new Button(buttonGroup, SWT.RADIO);
        button.setText(config.getName());
        button.setData(config.getIdentifier());
        button.addSelectionListener(selectionListener);
        viewTechnology.add(button);
      }
    }
  }

  private void updateSelectedViewTechnology(String viewTech)
  {
    this.selectedViewTechnology = viewTech;
    // Selecting, for example, a non-XHTML technology disables both the view type and the layout
    // combo.
    this.selectXhtml(IvyConstants.ViewTechnology.XHTML.contains(viewTech));
  }

  private void selectXhtml(boolean needsXhtml)
  {
    viewType.setEnabled(needsXhtml);
    layout.setEnabled(needsXhtml);
  }

  List<Button> getViewTechnologyRadioGroup()
  {
    return viewTechnology;
  }

  String getViewTechnologyIdentifier()
  {
    return selectedViewTechnology;
  }

  /**
   * Selects every button whose data equals the identifier and updates the state directly, because
   * a programmatic setSelection fires no SWT selection event. Unknown identifiers change nothing;
   * a null identifier throws NullPointerException while buttons exist.
   */
  void setViewTechnologyIdentifier(String technologyIdentifier)
  {
    for (Button button : viewTechnology)
    {
      if (technologyIdentifier.equals(button.getData()))
      {
        button.setSelection(true);
        this.updateSelectedViewTechnology(technologyIdentifier);
      }
    }
  }

  private Combo createViewCombo()
  {
    Combo combo = new Combo(group, SWT.READ_ONLY);
    combo.setLayoutData(grid());
    return combo;
  }

  private void createHtmlLayoutPreferencesLink()
  {
    this.htmlLayoutPreferencesLink = new Link(group, SWT.NONE);
    // The <a> part renders as a clickable link; no listener is attached here, and the getter
    // exposes the link.
    this.htmlLayoutPreferencesLink.setText("View Types are defined in the <a>HTML Templates</a> preferences.");
    // Spans both columns and is right-aligned in them.
    GridData data = new GridData(SWT.END, SWT.FILL, true, false, 2, 1);
    this.htmlLayoutPreferencesLink.setLayoutData(data);
  }
  
  private void createProjectCombo()
  {
    project = new Combo(group, SWT.READ_ONLY);
    project.setLayoutData(grid());
    // The viewer wraps the project combo; content and input are set by whoever takes it from
    // getProjectComboViewer.
    projectViewer = new ComboViewer(project);
  }


  ComboViewer getProjectComboViewer()
  {
    return projectViewer;
  }   

  Text getRdNamespaceText()
  {
    return namespace;
  }
  
  Text getRdNameText()
  {
    return name;
  }
  
  Combo getViewTypeCombo()
  {
    return viewType;
  }
  
  Combo getLayoutCombo()
  {
    return layout;
  }

  Button getOpenPanelCheckBox()
  {
    return openPanel;
  }

  Button getOpenProcessCheckBox()
  {
    return openProcess;
  }

  Button getOpenDataclassCheckBox()
  {
    return openDataclass;
  }

  public Link getHtmlLayoutPreferencesLink()
  {
    return htmlLayoutPreferencesLink;
  }
  
  /**
   * Test-Point 
   * @param args not used
   */
  public static void main(String[] args)
  {
    // With an empty technology list no radio buttons appear; one sample item is added to each
    // combo.
    RootTestShell.run(shell ->
    {
      NewUserDialogWizardPageComposite page = new NewUserDialogWizardPageComposite(shell, SWT.NONE);
      page.initialize(List.of());
      page.viewType.add("fancy-grid-layout");
      page.layout.add("frame-LE");
      return page;
    });
  }
}
