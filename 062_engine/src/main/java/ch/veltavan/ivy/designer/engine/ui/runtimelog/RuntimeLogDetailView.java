/*
 * Builds and shows a resizable dialog shell for one runtime log entry. It shows the time, request,
 * user dialog, severity, category, project and element, the message with its cause chain, and the
 * stack trace in an embedded JDT stack-trace viewer. The constructor builds the whole widget tree
 * once. open then sizes and places the shell, opens it and fills every field through
 * loadEntryToGui, which can also be called on its own to switch entries. Size and location are
 * static, so each new instance reappears where the last one was closed or left. The side buttons
 * get only icons, tooltips and enablement here, and are exposed through protected getters.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.runtime.log.RuntimeLogEntry;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.widgets.StyledLinkText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.search.internal.ui.SearchPluginImages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A utility dialog which shows the details of a runtime error.
 */
public class RuntimeLogDetailView
{

  // the shell size and position, used as static field to be remembered between multiple calls of the Event Viewer
  private static Point size = new Point(650, 550);
  /**
   * Null until the first open, which computes it from the active shell. After that, the shell
   * listener overwrites it on every close or deactivation.
   */
  private static Point location = null;
  private Shell mainDialog = null;
  private org.eclipse.swt.widgets.Label requestLabel = null;
  private org.eclipse.swt.widgets.Label userDialogLabel = null;
  private org.eclipse.swt.widgets.Text userDialogText = null;
  private org.eclipse.swt.widgets.Label severityLb = null;
  private org.eclipse.swt.widgets.Text requestTxt = null;
  private org.eclipse.swt.widgets.Text severityTxt = null;
  private org.eclipse.swt.widgets.Label projectLb = null;
  private org.eclipse.swt.widgets.Text projectTxt = null;
  private org.eclipse.swt.widgets.Label categoryLb = null;
  private org.eclipse.swt.widgets.Label elementLb = null;
  private org.eclipse.swt.widgets.Text categoryTxt = null;
  private org.eclipse.swt.widgets.Text elementTxt = null;
  private org.eclipse.swt.widgets.Label msgLb = null;
  private StyledLinkText msgStyledText = null;
  private org.eclipse.swt.widgets.Label timeLb = null;
  private org.eclipse.swt.widgets.Text timeTxt = null;
  private EmbeddableJavaStackTraceConsoleViewer javaStackViewer = null;
  private org.eclipse.swt.widgets.Button gotoProcElementButton = null;
  private org.eclipse.swt.widgets.Button backButton = null;
  private org.eclipse.swt.widgets.Button nextButton = null;
  private org.eclipse.swt.widgets.Button gotoUserDialogBtn = null;
  private org.eclipse.swt.widgets.Button copyBtn = null;
  private org.eclipse.swt.widgets.Button saveErrorReport = null;
  /**
   * Its active shell is both the parent of the dialog and the reference for its first position.
   */
  private final Display fDisplay;
  /**
   * Tried before a bare newline when looking for the end of the first line to make bold.
   */
  private final String lineSeparator;
  /**
   * SimpleDateFormat keeps mutable state, so each view owns its own formatter.
   */
  private final DateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * Must be assigned before the button getters run, since each one creates its button inside this
   * composite.
   */
  private Composite buttons;


  /**
   * Create a new instance on the delivered display
   * 
   * @param display
   *          the display the dialog is created on
   */
  public RuntimeLogDetailView(Display display)
  {
    super();
    fDisplay = display;
    lineSeparator = System.lineSeparator();
    // The whole widget tree is built here; open only positions the shell and fills the fields.
    createMainDialog();
  }

  /**
   * This method initializes main dialog
   */
  private void createMainDialog()
  {
    // The time field spans the three middle columns of the five-column grid, leaving the last
    // column for the button strip.
    GridData gridData15 = new GridData();
    gridData15.horizontalSpan = 3;
    gridData15.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    gridData15.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    gridData15.widthHint = 100;
    
    // gridData8 to gridData11 are identical fill-and-grab settings for the four half-width fields
    // in the severity/category and project/element rows.
    GridData gridData11 = new GridData();
    gridData11.grabExcessHorizontalSpace = true;
    gridData11.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    gridData11.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    GridData gridData10 = new GridData();
    gridData10.grabExcessHorizontalSpace = true;
    gridData10.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    gridData10.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    GridData gridData9 = new GridData();
    gridData9.grabExcessHorizontalSpace = true;
    gridData9.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    gridData9.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    GridData gridData8 = new GridData();
    gridData8.grabExcessHorizontalSpace = true;
    gridData8.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    gridData8.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;

    // Default layout data, used only by the request label.
    GridData gridData = new GridData();
    GridLayout gridLayout = new GridLayout();
    // Rows take either a label with a field spanning three columns, or label-field-label-field.
    // Column five is held by the button strip.
    gridLayout.numColumns = 5;
    mainDialog = new Shell(fDisplay.getActiveShell(), org.eclipse.swt.SWT.RESIZE | org.eclipse.swt.SWT.DIALOG_TRIM
            | org.eclipse.swt.SWT.MAX);
    mainDialog.setText("Event Details");
    Image image = (Image) IconFactory.get(fDisplay).getDocumentPinned(Size.SIZE_16);
    mainDialog.setImage(image);
    mainDialog.setLayout(gridLayout);
    timeLb = new org.eclipse.swt.widgets.Label(getMainDialog(), org.eclipse.swt.SWT.NONE);
    timeLb.setText("Time:");
    timeTxt = new org.eclipse.swt.widgets.Text(getMainDialog(), org.eclipse.swt.SWT.BORDER);
    timeTxt.setEditable(false);
    timeTxt.setLayoutData(gridData15);
    // The strip sits in column five of the first row and spans six rows: time, request, user
    // dialog, severity/category, project/element and message. That keeps every other row at four
    // cells.
    buttons = new Composite(mainDialog, org.eclipse.swt.SWT.NONE);
    GridData buttonsGrid = new GridData();
    buttonsGrid.verticalSpan = 6;
    buttonsGrid.grabExcessVerticalSpace = true;
    buttonsGrid.verticalAlignment = SWT.BEGINNING;
    buttons.setLayoutData(buttonsGrid);
    GridLayout layout = new GridLayout();
    layout.marginTop = 0;
    buttons.setLayout(layout);
    // The call order fixes the top-to-bottom order of the buttons: back, next, user dialog,
    // process element, copy, save report.
    getBackButton();
    getNextButton();
    getGotoUserDialogButton();
    getGotoProcElementButton();
    getCopyButton();
    getSaveErrorReportButton();
    requestLabel = new org.eclipse.swt.widgets.Label(mainDialog, org.eclipse.swt.SWT.NONE);
    requestLabel.setText("Request: ");
    requestLabel.setLayoutData(gridData);
    requestTxt = new org.eclipse.swt.widgets.Text(mainDialog, org.eclipse.swt.SWT.BORDER);
    requestTxt.setEditable(false);
    GridData requestGrid = new GridData();
    requestGrid.widthHint = 100;
    requestGrid.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    requestGrid.horizontalSpan = 3;
    requestGrid.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    requestTxt.setLayoutData(requestGrid);
    userDialogLabel = new org.eclipse.swt.widgets.Label(mainDialog, org.eclipse.swt.SWT.NONE);
    userDialogLabel.setText("User Dialog:");
    userDialogText = new org.eclipse.swt.widgets.Text(mainDialog, org.eclipse.swt.SWT.BORDER);
    userDialogText.setEditable(false);
    GridData udGrid = new GridData();
    udGrid.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    udGrid.grabExcessHorizontalSpace = true;
    udGrid.horizontalSpan = 3;
    udGrid.verticalAlignment = GridData.CENTER;
    userDialogText.setLayoutData(udGrid);
    severityLb = new org.eclipse.swt.widgets.Label(mainDialog, org.eclipse.swt.SWT.NONE);
    severityLb.setText("Severity:");
    severityTxt = new org.eclipse.swt.widgets.Text(mainDialog, org.eclipse.swt.SWT.BORDER);
    severityTxt.setEditable(false);
    severityTxt.setLayoutData(gridData8);
    categoryLb = new org.eclipse.swt.widgets.Label(mainDialog, SWT.NONE);
    categoryLb.setText("Category:");
    categoryTxt = new org.eclipse.swt.widgets.Text(mainDialog, org.eclipse.swt.SWT.BORDER);
    categoryTxt.setEditable(false);
    categoryTxt.setLayoutData(gridData10);
    projectLb = new org.eclipse.swt.widgets.Label(mainDialog, org.eclipse.swt.SWT.NONE);
    projectLb.setText("Project:");
    projectTxt = new org.eclipse.swt.widgets.Text(mainDialog, org.eclipse.swt.SWT.BORDER);
    projectTxt.setEditable(false);
    projectTxt.setLayoutData(gridData9);
    elementLb = new org.eclipse.swt.widgets.Label(mainDialog, org.eclipse.swt.SWT.NONE);
    elementLb.setText("Element:");
    elementTxt = new org.eclipse.swt.widgets.Text(mainDialog, org.eclipse.swt.SWT.BORDER);
    elementTxt.setEditable(false);
    elementTxt.setLayoutData(gridData11);
    msgLb = new org.eclipse.swt.widgets.Label(mainDialog, org.eclipse.swt.SWT.NONE);
    msgLb.setText("Message/\nStack:");
    GridData gridData2 = new GridData();
    gridData2.verticalAlignment = SWT.BEGINNING;
    msgLb.setLayoutData(gridData2);
    
    // The message text on top and the stack viewer below share the vertical space, split by a
    // draggable divider.
    SashForm splitter = new SashForm(mainDialog, 1);
    splitter.setOrientation(SWT.VERTICAL);
    GridData splitGrid = new GridData();
    splitGrid.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    splitGrid.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
    splitGrid.grabExcessHorizontalSpace = true;
    splitGrid.grabExcessVerticalSpace = true;
    splitGrid.horizontalSpan = 3;
    splitter.setLayoutData(splitGrid);
    
    msgStyledText =
            new StyledLinkText(splitter, org.eclipse.swt.SWT.H_SCROLL | org.eclipse.swt.SWT.V_SCROLL
                    | org.eclipse.swt.SWT.READ_ONLY | SWT.MULTI | SWT.BORDER);
    GridData messageGrid = new GridData();
    messageGrid.grabExcessHorizontalSpace = true;
    messageGrid.grabExcessVerticalSpace = false;
    messageGrid.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    messageGrid.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
    messageGrid.heightHint = 100;
    msgStyledText.setLayoutData(messageGrid);
    msgStyledText.setAlwaysShowScrollBars(false);

    // These styles reach the viewer's control through its static field, in place of the styles its
    // superclass would pass.
    int stackStyle = SWT.H_SCROLL | SWT.V_SCROLL
            | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER;
    javaStackViewer =
            new EmbeddableJavaStackTraceConsoleViewer(splitter, stackStyle);
    GridData stackGrid = new GridData();
    stackGrid.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
    stackGrid.grabExcessHorizontalSpace = true;
    stackGrid.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    stackGrid.grabExcessVerticalSpace = true;
    stackGrid.heightHint = 100;
    javaStackViewer.getControl().setLayoutData(stackGrid);
    // close() fires the shellClosed handler below, so pressing Escape also saves the bounds.
    mainDialog.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        if (e.keyCode == SWT.ESC)
        {
          mainDialog.close();
        }
      }
    });
    // The bounds are saved both on close and on deactivation into the static fields, so the next
    // open of any instance restores them.
    mainDialog.addShellListener(new ShellAdapter()
    {
      @Override
      public void shellClosed(ShellEvent e)
      {
        size = mainDialog.getSize();
        location = mainDialog.getLocation();
      }

      @Override
      public void shellDeactivated(ShellEvent e)
      {
        size = mainDialog.getSize();
        location = mainDialog.getLocation();
      }
    });
  }

  /**
   * This method initializes backButton
   * @return org.eclipse.swt.widgets.Button
   */
  protected org.eclipse.swt.widgets.Button getBackButton()
  {
    // Lazy creation: the first call builds the button, and later calls return the same instance.
    if (backButton == null)
    {
      backButton = new org.eclipse.swt.widgets.Button(buttons, org.eclipse.swt.SWT.NONE);
      GridData backGrid = new GridData();
      backGrid.widthHint = 25;
      backButton.setLayoutData(backGrid);


      backButton.setToolTipText("View Details Of Previous Event");


      // The empty action only carries the image descriptor that SearchPluginImages sets for the
      // search plug-in's previous icon.
      IAction prevAction = new Action()
      {
      };
      SearchPluginImages.setImageDescriptors(prevAction, "lcl16/", "org.eclipse.search.ui.search_prev.png");

      // This image is created here and owned by this class, so the dispose listener frees it
      // together with the button.
      Image prevImage = prevAction.getImageDescriptor().createImage();
      backButton.setImage(prevImage);
      backButton.addDisposeListener(e -> prevImage.dispose());

    }
    return backButton;
  }

  /**
   * This method initializes nextButton
   * @return org.eclipse.swt.widgets.Button
   */
  protected org.eclipse.swt.widgets.Button getNextButton()
  {
    if (nextButton == null)
    {
      nextButton = new org.eclipse.swt.widgets.Button(buttons, org.eclipse.swt.SWT.NONE);
      GridData nextGrid = new GridData();
      nextGrid.widthHint = 25;
      nextButton.setLayoutData(nextGrid);
      nextButton.setToolTipText("View Details Of Next Event");
      
      IAction nextAction = new Action()
      {
      };
      // Same scheme as the back button, using the search plug-in's next icon; its image is also
      // disposed with the button.
      SearchPluginImages.setImageDescriptors(nextAction, "lcl16/", "org.eclipse.search.ui.search_next.png");

      Image nextImage = nextAction.getImageDescriptor().createImage();
      nextButton.setImage(nextImage);
      nextButton.addDisposeListener(e -> nextImage.dispose());
      
    }
    return nextButton;
  }

  /**
   * This method initializes copyBtn
   * @return org.eclipse.swt.widgets.Button
   */
  protected org.eclipse.swt.widgets.Button getCopyButton()
  {
    if (copyBtn == null)
    {
      copyBtn = new org.eclipse.swt.widgets.Button(buttons, org.eclipse.swt.SWT.NONE);
      GridData copyGrid = new GridData();
      copyGrid.widthHint = 25;
      copyGrid.verticalAlignment = GridData.CENTER;
      copyBtn.setLayoutData(copyGrid);
      // Workbench shared images belong to the workbench, which is why no dispose listener is added
      // here.
      copyBtn.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY));
      copyBtn.setToolTipText("Copy Event Details To Clipboard");
    }
    return copyBtn;
  }

  protected org.eclipse.swt.widgets.Button getSaveErrorReportButton()
  {
    if (saveErrorReport == null)
    {
      saveErrorReport = new org.eclipse.swt.widgets.Button(buttons, org.eclipse.swt.SWT.NONE);
      GridData grid = new GridData();
      grid.widthHint = 25;
      grid.verticalAlignment = GridData.CENTER;
      grid.horizontalAlignment = GridData.BEGINNING;
      grid.grabExcessVerticalSpace = true;
      saveErrorReport.setLayoutData(grid);
      // IconFactory receives the shell here rather than the display, so mainDialog must already
      // exist when this runs.
      saveErrorReport.setImage((Image) IconFactory.get(getMainDialog()).getBugView(Size.SIZE_16));
      saveErrorReport.setToolTipText("Save Error Report");
    }
    return saveErrorReport;
  }

  /**
   * This method initializes gotoProcElementButton
   * @return org.eclipse.swt.widgets.Button
   */
  protected org.eclipse.swt.widgets.Button getGotoProcElementButton()
  {
    if (gotoProcElementButton == null)
    {
      gotoProcElementButton = new org.eclipse.swt.widgets.Button(buttons, org.eclipse.swt.SWT.NONE);
      gotoProcElementButton.setToolTipText("Goto process element");
      GridData gotoGrid = new GridData();
      gotoGrid.widthHint = 25;
      gotoProcElementButton.setLayoutData(gotoGrid);
      // Cast as for the other icons: IconFactory hands back an object that is used as an SWT
      // Image.
      Image procImage = (Image) IconFactory.get(fDisplay).getIvyProcess16();
      gotoProcElementButton.setImage(procImage);
    }
    return gotoProcElementButton;
  }

  /**
   * This method initializes gotoUserDialogBtn
   * @return org.eclipse.swt.widgets.Button
   */
  protected org.eclipse.swt.widgets.Button getGotoUserDialogButton()
  {
    if (gotoUserDialogBtn == null)
    {
      gotoUserDialogBtn = new org.eclipse.swt.widgets.Button(buttons, org.eclipse.swt.SWT.NONE);
      gotoUserDialogBtn.setToolTipText("Goto User Dialog view");
      GridData grid = new GridData();
      grid.widthHint = 25;
      gotoUserDialogBtn.setLayoutData(grid);
      Image rdImage = (Image) IconFactory.get(fDisplay).getIvyUserDialog16();
      gotoUserDialogBtn.setImage(rdImage);
    }
    return gotoUserDialogBtn;
  }

  /**
   * @return Returns the mainDialog.
   */
  protected Shell getMainDialog()
  {
    return mainDialog;
  }

  /**
   * Closing the shell disposes it, because the close handler does not veto the event. After that,
   * this view cannot be shown again and a new one is needed.
   */
  public boolean isDisposed()
  {
    return mainDialog.isDisposed();
  }


  /**
   * Must run on the UI thread. On the very first open a shell of the display must be active,
   * because only then is activeShell dereferenced to compute the position.
   */
  public void open(RuntimeLogEntry entry)
  {
    Shell activeShell = fDisplay.getActiveShell();

    // calculate the position and size of the Dialog
    mainDialog.setSize(size);
    if (location == null)
    {
      // first call: align the bottom of the dialog with the bottom of the active shell
      Point shellLocation = activeShell.getLocation();
      // The bottom edges are aligned. For example, with an active shell at (100, 50) of height 800
      // and the default height 550, the dialog goes to (100, 300), so both bottoms are at y = 850.
      location = new Point(shellLocation.x, shellLocation.y + activeShell.getSize().y - size.y);
    }
    // Later opens reuse the stored location as is, even if the active shell has moved since then.
    mainDialog.setLocation(location);
    mainDialog.open();

    // load the entry and show it
    loadEntryToGui(entry);

  }

  /**
   * All nine fields are overwritten, so nothing from a previously shown entry remains. Category,
   * project and request must be non-null, because SWT Text.setText rejects null.
   */
  protected void loadEntryToGui(RuntimeLogEntry entry)
  {
    timeTxt.setText(DATE_TIME_FORMATTER.format(entry.getTimestamp()));
    categoryTxt.setText(entry.getCategory());
    severityTxt.setText(entry.getLevel().toString());
    projectTxt.setText(entry.getProjectName());
    // Only null counts as missing for the user dialog, while the element check below also treats
    // blank text as missing.
    if (entry.getUserDialogId() == null)
    {
      userDialogText.setText("<not available>");
      getGotoUserDialogButton().setEnabled(false);
    }
    else
    {
      userDialogText.setText(entry.getUserDialogId());
      getGotoUserDialogButton().setEnabled(true);
    }
    // A process element of only whitespace counts as absent. When present, the readable form is
    // shown, not the raw value that was tested.
    if ((entry.getProcessElement() == null) || (entry.getProcessElement().trim().length() == 0))
    {
      elementTxt.setText("<not available>");
      getGotoProcElementButton().setEnabled(false);
    }
    else
    {
      elementTxt.setText(entry.getUserReadableProcessElement());
      getGotoProcElementButton().setEnabled(true);
    }
    // The message pane and the stack pane are filled separately: one from the throwable chain and
    // message, the other from the entry's stack trace text.
    setExcpetionText(msgStyledText, entry);
    javaStackViewer.setStackTrace(entry.getStackTraceMessage());
    requestTxt.setText(entry.getRequest());
  }

  /**
   * Refresh the Exception message (with bolded cause of Exception)
   * 
   * @param styledText
   *          the message text control
   * @param entry
   *          the entry whose message is shown
   */
  private void setExcpetionText(StyledText styledText, RuntimeLogEntry entry)
  {
    // With a throwable, the text becomes the cause chain with its first line in bold. Without one,
    // the plain entry message is shown, and it must then be non-null for StyledText.setText.
    Throwable throwable = entry.getThrowable();
    if (throwable != null)
    {
      String text = createMessageList(entry.getMessage(), throwable);
      setBoldedText(styledText, text);
    }
    else
    {
      String text = entry.getMessage();
      styledText.setText(text);
    }
  }

  /**
   * Walks from the given throwable down to its root cause and prepends each one, so the root cause
   * ends up first and the entry message last. For example, RuntimeException("wrap") caused by
   * IOException("disk"), with message "Failed", gives "IOException: disk\n\tRuntimeException:
   * wrap\n\tFailed".
   */
  private static String createMessageList(String message, Throwable throwable)
  {
    StringBuilder builder = new StringBuilder();
    for (Throwable cause = throwable; cause != null; cause = cause.getCause())
    {
      String causeMessage = cause.getMessage();
      if (causeMessage != null)
      {
        // The four inserts at index 0 run in reverse, so the segment reads "SimpleName: message"
        // followed by a newline and a tab.
        builder.insert(0, "\n\t");
        // Multi-line messages are indented with a tab on every line, keeping them visually under
        // their exception.
        builder.insert(0, causeMessage.replace("\n", "\n\t"));
        builder.insert(0, ": ");
        builder.insert(0, cause.getClass().getSimpleName());
      }
      else
      {
        builder.insert(0, "\n\t");
        // Without a message, toString is used instead of the simple name, so this line shows
        // whatever that exception's toString returns.
        builder.insert(0, cause.toString());
      }
    }
    // A null entry message leaves the chain ending in a trailing newline and tab.
    if (message != null)
    {
      builder.append(message);
    }
    return builder.toString();
  }

  /**
   * Sets the text, then bolds everything before the first line break. The platform separator is
   * tried first and a bare newline second, since createMessageList itself joins lines with a plain
   * newline.
   */
  private void setBoldedText(StyledText styledText, String text)
  {
    styledText.setText(text);
    int start = 0;
    int end = text.indexOf(lineSeparator);
    if (end < 0)
    {
      end = text.indexOf("\n");
    }
    // When the break is at index 0 or there is none, nothing is bolded. For "IOException:
    // disk\n\t...", end is 17, so characters 0 to 16 become bold.
    if (end > 0)
    {
      StyleRange styleRange = new StyleRange();
      styleRange.start = start;
      styleRange.length = end - start;
      styleRange.fontStyle = SWT.BOLD;
      styledText.setStyleRange(styleRange);
    }
  }

}
