/*
 * Composite with a titled group holding one button per classpath container name. A caller adds
 * buttons with addContainerButton, then sets their selection from the names in use with
 * setCheckedContainers, and later reads the user's choices back with getCheckedContainerState.
 * Both steps share the containerButtons map, which is keyed by container name.
 */
package ch.veltavan.ivy.designer.preferences.java;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Shows UI checkbox for the from a bundle provided ivy java containers.
 */
class JavaContainerGroup extends Composite
{
  /**
   * Keyed by container name; adding the same name again keeps both buttons in the group but tracks
   * only the later one.
   */
  private final Map<String, Button> containerButtons = new HashMap<>();
  /**
   * Looked up once and shared by all buttons of this group.
   */
  private final Image containerImage;
  private Group containerGroup;

  JavaContainerGroup(Composite parent, int style)
  {
    super(parent, style);
    containerImage = getJdtContainerImage();
    init();
  }

  private void init()
  {
    // The outer layout has one column; the inner group uses two, and each button spans both so it
    // gets its own row.
    GridLayout gridC = new GridLayout();
    gridC.numColumns = 1;
    this.setLayout(gridC);
    GridData gridDataC = new GridData(GridData.FILL_HORIZONTAL);
    gridDataC.verticalAlignment = GridData.CENTER;
    this.setLayoutData(gridDataC);

    containerGroup = new Group(this, SWT.LEFT);
    containerGroup.setText("Optional classpath containers");
    GridLayout grid = new GridLayout();
    grid.numColumns = 2;
    containerGroup.setLayout(grid);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.verticalAlignment = SWT.TOP;
    gridData.grabExcessVerticalSpace = true;
    containerGroup.setLayoutData(gridData);
  }

  private static Image getJdtContainerImage()
  {
    return JavaPluginImages.get(JavaPluginImages.IMG_OBJS_LIBRARY);
  }

  public Button addContainerButton(String containerName, String description)
  {
    Button containerBtn = new Button(containerGroup, 33);
    containerBtn.setText(description);
    // Stores the container name on the widget so the button can be mapped back to its container.
    containerBtn.setData(containerName);
    containerBtn.setImage(containerImage);
    GridData grid = new GridData();
    grid.horizontalSpan = 2;
    containerBtn.setLayoutData(grid);
    containerButtons.put(containerName, containerBtn);
    return containerBtn;
  }

  /**
   * Buttons whose name is not in the list are unchecked; names without a button are ignored.
   */
  public void setCheckedContainers(List<String> containerNames)
  {
    for (Map.Entry<String, Button> entry : containerButtons.entrySet())
    {
      boolean check = containerNames.contains(entry.getKey());
      entry.getValue().setSelection(check);
    }
  }

  /**
   * Builds a new map with one entry per tracked button; the order of the HashMap is not defined.
   */
  public Map<String, Boolean> getCheckedContainerState()
  {
    Map<String, Boolean> containers = new HashMap<>();
    for (Map.Entry<String, Button> entry : containerButtons.entrySet())
    {
      containers.put(entry.getKey(), entry.getValue().getSelection());
    }
    return containers;
  }
}
