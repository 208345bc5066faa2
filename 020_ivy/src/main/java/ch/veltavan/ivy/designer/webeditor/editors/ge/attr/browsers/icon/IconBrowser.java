/*
 * Resizable modal dialog for choosing an icon, with a filter group above a web-rendered icon
 * canvas. The filters are a class-name text filter and one filter per `IconLibrary`. Once the
 * canvas body reports stable, it preselects the icon matching the initial value, or filters by
 * that value's keyword, then enables typing. A click selects the element under the pointer;
 * double-click or Enter confirms; Esc cancels; Unbind closes with the `UNBIND` code. OK stays
 * disabled until a selection exists. `close` captures the selected icon before disposing the
 * canvas, so `getIconAsCss` is read after the dialog closes.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.event.ISelectionChangedListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.event.IconSelectionEvent;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter.AbstractFilter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter.FilterGroup;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter.IconClassFilter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter.IconLibraryFilter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter.InputTextFilter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.executors.BodyStableStateValidator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.executors.IBodyStableListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.KeyboardQuery;

import java.util.StringTokenizer;

import javafx.scene.web.WebEngine;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class IconBrowser extends TrayDialog
{
  private static final String DIALOG_TITLE = "Choose an icon...";
  private static final int HEIGHT = 600;
  private static final int WIDTH = 800;
  /**
   * Used both as the button id and as the dialog return code, distinct from the JFace OK (0) and
   * CANCEL (1) ids; `DataAttributeBrowser` compares `open()` results against it.
   */
  public static final int UNBIND = 3;
  private static final String BUTTON_UNBIND_TEXT = "Unbind";
  private static final String BUTTON_UNBIND_TOOLTIP = "Unbind and close this dialog";
  private FilterGroup fFilterGroup;
  private IconBrowserCanvas fIconBrowserCanvas;
  private Element fSrcElement;
  private String fSelectedIcon;
  /**
   * Current binding passed in; when non-empty it enables Unbind and drives the preselection and
   * the canvas's initial keyword.
   */
  private String fInitIconID;
  /**
   * Holds the `IconClassFilter` created in `addFilterOption`; kept so the stable callback can set
   * its keyword, editability and focus.
   */
  private InputTextFilter fIconClassFilter;

  public IconBrowser(Shell parentShell, Element srcElement, String initValue)
  {
    super(parentShell);
    fInitIconID = initValue;
    fSrcElement = srcElement;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite container = (Composite) super.createDialogArea(parent);
    GridLayout layout = new GridLayout(1, false);
    container.setLayout(layout);
    GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
    data.widthHint = WIDTH;
    data.heightHint = HEIGHT;
    container.setLayoutData(data);
    addFilterGroup(container);
    addIconBrowserCanvas(container);

    addFilterOption(); // filters depends on icon browser canvas

    // Preselection and enabling the filter are deferred to the validator's `onStable` callback so
    // they act on the canvas page once its body is stable, not while it is still loading.
    new BodyStableStateValidator(fIconBrowserCanvas.getWebEngine(), new IBodyStableListener()
    {
      @Override
      public void onStable(WebEngine engine)
      {
        prepareUIWhenStable();
      }
    }).start();

    setHelpAvailable(false); // no help

    return container;
  }

  private void prepareUIWhenStable()
  {    
    // The canvas is nulled in `close`, so a stable callback arriving after the dialog closed does
    // nothing.
    if (fIconBrowserCanvas == null)
    {
      return;
    }
    // For a known initial value, select the matching icon. If there is none, filter by its keyword
    // and take the first match. OK is enabled when an icon ends up selected.
    if (StringUtils.isNotEmpty(fInitIconID))
    {
      Element iconById = fIconBrowserCanvas.getIconById(fInitIconID);
      boolean foundIcon = iconById != null;
      if (foundIcon)
      {
        fIconBrowserCanvas.select(iconById);
      }
      else
      {
        // Falls back to the class-name filter with the value's non-selector words, then picks
        // whatever icon comes first under that filter.
        fIconClassFilter.setKeyword(getKeyword(fInitIconID));
        fIconBrowserCanvas.selectFirstIconElement();
      }
      getButton(OK).setEnabled(foundIcon || StringUtils.isNotEmpty(fIconBrowserCanvas.getSelectedIcon()));
    }
    // The text filter was created non-editable, so typing stays blocked until the page is stable.
    fIconClassFilter.setEditable(true);
    fIconClassFilter.setFocus();
  }

  public String getIconAsCss()
  {
    // Null until `close` has run, and afterwards whatever the canvas reported as selected at
    // closing time.
    return fSelectedIcon;
  }

  private void unbindPressed()
  {
    // The return code is set before closing so `open()` hands `UNBIND` back to the caller.
    setReturnCode(UNBIND);
    close();
  }

  private void createButtonUnbind(Composite parent)
  {
    ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
    ((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;

    // Created before the superclass adds OK and Cancel, so it is the first column; `createButton`
    // registers it under `UNBIND` for `getButton` lookups.
    Button unbindButton = createButton(parent, UNBIND, BUTTON_UNBIND_TEXT, false);
    unbindButton.setToolTipText(BUTTON_UNBIND_TOOLTIP);
    unbindButton.setEnabled(StringUtils.isNotEmpty(fInitIconID));
    GridData layoutData = (GridData) unbindButton.getLayoutData();
    layoutData.horizontalAlignment = SWT.BEGINNING;
    layoutData.grabExcessHorizontalSpace = true;
  }

  private void addFilterGroup(Composite container)
  {
    fFilterGroup = new FilterGroup(container);
  }

  private void addIconBrowserCanvas(Composite container)
  {
    // The canvas receives the initial value's keyword, with library selector tokens removed by
    // `getKeyword`.
    fIconBrowserCanvas = new IconBrowserCanvas(container, SWT.BORDER, fSrcElement, getKeyword(fInitIconID));
    fIconBrowserCanvas.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    fIconBrowserCanvas.addMouseListener(new BrowserMouseListener());
    fIconBrowserCanvas.addSelectionListener(new BrowserSelectionChangeListener());
    fIconBrowserCanvas.addKeyListener(new BrowserKeyListener());
    fIconBrowserCanvas.addTraverseListener(new BrowserKeyTraversedListener());
  }

  /**
   * Replaces tab order out of the canvas: Shift+Tab goes to the text filter, Tab goes to Unbind,
   * else OK, else Cancel, skipping disabled buttons. Only the backward case sets `TRAVERSE_NONE`
   * to suppress SWT's own traversal; the forward case leaves the event detail unchanged.
   */
  private class BrowserKeyTraversedListener implements TraverseListener
  {
    @Override
    public void keyTraversed(TraverseEvent event)
    {
      if (SWT.TRAVERSE_TAB_PREVIOUS == event.detail)
      {
        fIconClassFilter.setFocus();
        event.detail = SWT.TRAVERSE_NONE;
      }
      else if (SWT.TRAVERSE_TAB_NEXT == event.detail)
      {
        if (getButton(UNBIND).isEnabled())
        {
          getButton(UNBIND).setFocus();
        }
        else
        {
          if (getButton(OK).isEnabled())
          {
            getButton(OK).setFocus();
          }
          else
          {
            getButton(CANCEL).setFocus();
          }
        }
      }
    }
  }

  private void addFilterOption()
  {
    // 1. filter by icon class
    fIconClassFilter = new IconClassFilter(fIconBrowserCanvas);
    // Kept read-only until `prepareUIWhenStable` enables it.
    fIconClassFilter.setEditable(false);
    fFilterGroup.addFilter(fIconClassFilter);
    // 2. filter by libraries
    for (IconLibrary iconLibrary : IconLibrary.values())
    {
      AbstractFilter filter = new IconLibraryFilter(fIconBrowserCanvas, iconLibrary);
      fFilterGroup.addFilter(filter);
    }
  }

  private class BrowserMouseListener implements MouseListener
  {
    @Override
    public void mouseDoubleClick(MouseEvent event)
    {
      // Only the primary button counts. A double-click first selects the element under the
      // pointer, then confirms with OK.
      if (event.button == 1)
      {
        clickAt(event.x, event.y);
        setReturnCode(OK);
        okPressed();
      }
    }

    @Override
    public void mouseDown(MouseEvent event)
    {
      if (event.button == 1)
      {
        clickAt(event.x, event.y);
      }
    }

    @Override
    public void mouseUp(MouseEvent arg0)
    {
    }
  }

  private class BrowserSelectionChangeListener implements ISelectionChangedListener
  {
    @Override
    public void onChange(IconSelectionEvent event)
    {
      // The canvas exists before JFace builds the button bar, so selection events fired earlier
      // are ignored instead of failing on a missing button.
      if (IconBrowser.this.getButton(OK) == null)
      {
        return;
      }

      if (event.getNewSelection() == null)
      {
        IconBrowser.this.getButton(OK).setEnabled(false);
      }
      else
      {
        IconBrowser.this.getButton(OK).setEnabled(true);
      }
    }
  }

  private class BrowserKeyListener implements KeyListener
  {
    @Override
    public void keyPressed(KeyEvent keyEvent)
    {
    }

    @Override
    public void keyReleased(KeyEvent keyEvent)
    {
      // Handled on key release. Enter confirms only while OK is enabled, and Esc cancels whether
      // or not anything is selected.
      if (KeyboardQuery.isEnterKey(keyEvent.keyCode) && getButton(OK).isEnabled())
      {
        setReturnCode(OK);
        okPressed();
      }
      else if (KeyboardQuery.isEsc(keyEvent.keyCode))
      {
        setReturnCode(CANCEL);
        cancelPressed();
      }
    }
  }

  private void clickAt(int x, int y)
  {
    // Canvas coordinates are mapped to the DOM element at that point, and that element is passed
    // to `select` as is.
    Element element = JSObjectOperator.elementFromPoint(fIconBrowserCanvas.getWebEngine(), x, y);
    fIconBrowserCanvas.select(element);
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText(DIALOG_TITLE);
  }

  @Override
  protected boolean isResizable()
  {
    return true;
  }

  @Override
  protected void buttonPressed(int buttonId)
  {
    // Only the custom id is intercepted; OK and Cancel keep the standard `TrayDialog` handling.
    if (buttonId == UNBIND)
    {
      unbindPressed();
    }
    else
    {
      super.buttonPressed(buttonId);
    }
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    createButtonUnbind(parent);
    super.createButtonsForButtonBar(parent);
    // The Unbind button's own enabled state was already decided in `createButtonUnbind` from the
    // initial value.
    getButton(OK).setEnabled(false); // enable at first selection
  }

  /**
   * Splits on whitespace, drops tokens `IconLibrary.isSelector` accepts, and joins the rest with
   * single spaces. For example, if only "A" is a selector, "A B  C" yields "B C"; an empty value
   * yields "".
   */
  private String getKeyword(String value)
  {
    StringTokenizer tokenizer = new StringTokenizer(value);
    StringBuilder keyword = new StringBuilder();
    while (tokenizer.hasMoreTokens())
    {
      String element = tokenizer.nextToken();
      if (IconLibrary.isSelector(element))
      {
        continue;
      }
      else
      {
        if (keyword.length() != 0)
        {
          keyword.append(" ");
        }
        keyword.append(element);
      }

    }
    return keyword.toString();
  }

  @Override
  public boolean close()
  {
    // The selection must be read before `dispose`, and nulling the canvas makes a late stable
    // callback return early.
    fSelectedIcon = fIconBrowserCanvas.getSelectedIcon();
    fIconBrowserCanvas.dispose();
    fIconBrowserCanvas = null;
    return super.close();
  }
}
