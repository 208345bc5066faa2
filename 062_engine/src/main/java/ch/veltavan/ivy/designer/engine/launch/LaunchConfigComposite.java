/*
 * Lays out the controls of the process start tab. A two-column group holds a read-only start path
 * text with a browse button, then the perspective and browser check boxes and two indented radio
 * buttons, each on its own row. The controls are public fields so the tab can fill them, read them
 * and add listeners to them directly.
 */
package ch.veltavan.ivy.designer.engine.launch;

import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LaunchConfigComposite extends Composite {

  public Text processStartPath;
  public Button browseProcessPathButton;

  public Button openEnginePerspective;
  public Button openInWebBrowserView;
  public Button openInExternalWebBrowser;
  public Button openWebBrowser;

  public LaunchConfigComposite(Composite parent, int style) {
    super(parent, style);
    // A single column with 10 pixel margins stacks the group above a filler label.
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    setLayout(layout);

    // project and process path
    Group projectGroup = createGroup(this, "Process Start");
    
    // The text is read-only, so the start path is set only by the browse dialog or by the loaded
    // configuration.
    processStartPath = createSingleText(projectGroup);
    processStartPath.setEditable(false);
    browseProcessPathButton = createPushButton(projectGroup, "Browse...", null);
    openEnginePerspective = createCheckButton(projectGroup, "Open Engine Perspective");
  
    // Empty labels fill the second column, so each check box and radio button starts a new row.
    // The text and the browse button share the first row.
    createDummyLabel(projectGroup);
    openWebBrowser = createCheckButton(projectGroup, "Open Web Browser");
    
    createDummyLabel(projectGroup);
    // Both radio buttons are siblings in the group, so SWT keeps at most one of them selected.
    openInWebBrowserView = createRadioButton(projectGroup, "Internal Broser", 10);     
    createDummyLabel(projectGroup);
    openInExternalWebBrowser = createRadioButton(projectGroup, "External Browser", 10);
    createDummyLabel(projectGroup);
    
    // The filler takes the spare vertical space, which keeps the group at the top of the tab.
    GridData data = new GridData( SWT.NONE, SWT.FILL, false, true);
    Label filler = new Label(this, SWT.NONE);
    filler.setLayoutData(data);
  }

  private static Text createSingleText(Composite parent) {
    Text t = new Text(parent, SWT.BORDER | SWT.SINGLE);
    t.setFont(parent.getFont());
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 1;
    t.setLayoutData(gd);
    return t;
  }

  private static Group createGroup(Composite parent, String text) {
    int columns = 2;
    int hspan = 1;
    int fill = GridData.FILL_HORIZONTAL;
    Group g = new Group(parent, SWT.NONE);
    g.setLayout(new GridLayout(columns, false));
    g.setText(text);
    g.setFont(parent.getFont());
    GridData gd = new GridData(fill);
    gd.horizontalSpan = hspan;
    g.setLayoutData(gd);
    return g;
  }

  private Label createDummyLabel(Composite parent)
  {
      return new Label(parent, SWT.NONE);
  }

  private Button createRadioButton(Group parent, String label, int horizontalIndent) {
    Button radioButton = createRadioButton(parent, label);
    // This expects the factory to have attached a GridData. The 10 pixel indent places the radio
    // buttons under the browser check box.
    GridData gd = (GridData) radioButton.getLayoutData();
    gd.horizontalIndent = horizontalIndent;
    return radioButton;
  }

  protected Button createPushButton(Composite parent, String label, Image image) {
    return SWTFactory.createPushButton(parent, label, image);
  }

  protected Button createRadioButton(Composite parent, String label) {
    return SWTFactory.createRadioButton(parent, label);
  }

  protected Button createCheckButton(Composite parent, String label) {
    return SWTFactory.createCheckButton(parent, label, null, false, 1);
  }
}
