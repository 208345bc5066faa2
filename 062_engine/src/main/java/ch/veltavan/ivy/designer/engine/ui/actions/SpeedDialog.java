/*
 * Small borderless popup with a vertical scale for the animation delay, opened near the mouse
 * cursor and blocking until closed. Each move of the scale is written straight to the engine
 * settings, so there is no OK or cancel step. Clicking the run icon at the top, or moving focus
 * away from the scale, closes the popup.
 */
package ch.veltavan.ivy.designer.engine.ui.actions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

public class SpeedDialog extends Window
{
  /**
   * Upper bound of the scale: the delay can be set from 0 up to this value, in steps of 1.
   */
  private static int MAXIMUM = 100;
  private final Shell shell;
  private Label status;
  private Scale scale;
  private final Image runImage;
  
  protected SpeedDialog(Shell _shell)
  {
    // The given shell becomes the parent, and blockOnOpen makes open() return only after close.
    super(new SameShellProvider(_shell));
    setShellStyle(SWT.NONE);
    setBlockOnOpen(true);
    shell = _shell;    
    runImage = (Image)IconFactory.get().getPlayRunnable(Size.SIZE_16);
  }

  protected Control createContents(Composite parent)
  {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(new GridLayout(1, true));

    status = new Label(panel, SWT.FLAT);
    status.setImage(runImage);
    status.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
    status.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(MouseEvent e)
      {
        close();
      }
    });
    
    Label top = new Label(panel, SWT.FLAT);
    // A higher value is a longer delay and so a slower animation. The end labels are swapped on
    // macOS compared with other systems, and the bottom label mirrors the top.
    top.setText(isMacOs() ? "slow" : "fast");
    top.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));  
    
    scale = new Scale(panel, SWT.VERTICAL);
    scale.setSize(300, 30);
    scale.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));    
    scale.setMinimum(0);
    scale.setMaximum(MAXIMUM);
    scale.setIncrement(1);
    scale.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        close();
      }
    });
    scale.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        Scale s = (Scale)e.getSource();
        EngineUISettings.Engine.setAnimationDelay(s.getSelection());
        updateTooltip(s.getSelection());
      }
    });
    // Setting the selection from code fires no selection event in SWT, so the stored delay is not
    // rewritten here and the tooltip is updated directly.
    int delay = EngineUISettings.Engine.getAnimationDelay();
    scale.setSelection(delay);
    updateTooltip(delay); 
    
    Label bottom = new Label(panel, SWT.FLAT);
    bottom.setText(isMacOs() ? "fast" : "slow");
    bottom.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));  
    
    return panel;
  }

  private boolean isMacOs()
  {
    return SystemUtils.IS_OS_MAC;
  }
  
  private void updateTooltip(int delay)
  {
    // Shows the raw value, e.g. 'delay = 40'.
    scale.setToolTipText("delay = " + delay);
  }
  
  protected Point getInitialLocation(Point initialSize)
  {
    Point point = shell.getDisplay().getCursorLocation();
    // Places the popup's top-left corner 20 pixels up and left of the cursor: a cursor at (500,
    // 300) opens it at (480, 280), so the cursor starts over the popup.
    return new Point(point.x-20,point.y-20);
  }
}
