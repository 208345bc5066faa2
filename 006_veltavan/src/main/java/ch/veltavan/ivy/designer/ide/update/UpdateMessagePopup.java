/*
 * Builds a small borderless popup that lists newer releases and service releases with download
 * links, the running version, and a closing link. Its behaviour depends on scheduledByUser: a
 * popup the user asked for always displays, keeps its default position and offers only "Close this
 * dialog". An automatic popup honours stored dismissals, sits at the bottom-right of the main
 * window and offers skip links and "Remind me later". Dismissals live in a dialog-settings section
 * named after this class; shouldDisplay reads them and the hyperlink listeners write them.
 */
package ch.veltavan.ivy.designer.ide.update;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.update.manager.IUpdateManager;
import ch.veltavan.swt.SwtUtil;
import ch.veltavan.util.IvyRuntimeException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public final class UpdateMessagePopup extends PopupDialog
{

  /**
   * 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int; remindMeLater compares elapsed
   * milliseconds against it.
   */
  private static final int ONE_WEEK_IN_MS = 7 * 24 * 60 * 60 * 1000;
  /**
   * Stores the millisecond timestamp of the last "Remind me later" click; a missing or empty value
   * means no reminder is pending.
   */
  private static final String REMIND_ME_LATER_DATE_KEY = "RemindMeLaterCount";
  /**
   * Values are the skipped release family (the display version with its last dot segment removed)
   * and the exact skipped service release display version.
   */
  private static final String NOT_SHOW_RELEASE_VERSION = "NotShowReleaseVersion";
  private static final String NOT_SHOW_SERVICE_RELEASE_VERSION = "NotShowServiceReleaseVersion";

  private final IUpdateManager updateManager;
  private final boolean scheduledByUser;
  private IDialogSettings settings;
  /**
   * Every panel, label and hyperlink created here is added to this list, and both exclusion
   * overrides return it so the dialog's own colouring leaves these controls alone.
   */
  private final List<Control> foregroundColorExclusions = new ArrayList<Control>();
  private Image aboutImage;
  /**
   * Taken from the parent shell at construction, with the width reduced by 8 and the height by 20;
   * adjustBounds uses it as the anchor for the popup's bottom-right corner.
   */
  private final Rectangle mainWindowArea;
  private Color backgroundColor;
  private Color linkColor;
  private Font boldFont;

  /**
   * Each instance is the template copied for every label of its kind. Both kinds indent 10 px, and bold labels
   * also get 10 px above them.
   */
  private static final GridData gdVerticalGab = new GridData();
  private static final GridData gdNoVerticalGab = new GridData();
  static
  {
    gdVerticalGab.verticalIndent = 10;
    gdVerticalGab.horizontalIndent = 10;
    gdNoVerticalGab.horizontalIndent = 10;
  }

  public UpdateMessagePopup(Shell shell, IUpdateManager updateManager, boolean scheduledByUser)
  {
    // takeFocusOnOpen follows scheduledByUser, so a popup the user asked for takes focus and an
    // automatic one does not; no size or location is persisted, no menu is shown and there are no
    // title or info texts.
    super(shell, PopupDialog.INFOPOPUP_SHELLSTYLE, scheduledByUser, false, false, false, false, "", "");
    this.updateManager = updateManager;
    this.scheduledByUser = scheduledByUser;
    mainWindowArea = new Rectangle(shell.getLocation().x, shell.getLocation().y,
            shell.getSize().x - 8, shell.getSize().y - 20);
    initFontAndColors(shell);
    // Settings are loaded in the constructor so shouldDisplay can be called before open.
    loadDialogSettings();
  }

  private void initFontAndColors(Shell shell)
  {
    backgroundColor = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
    linkColor = shell.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
    FontDescriptor descriptor = FontDescriptor.createFrom(shell.getFont());
    descriptor.setStyle(SWT.BOLD);
    boldFont = JFaceResources.getFontRegistry().getBold("");
  }

  private void loadDialogSettings()
  {
    IDialogSettings workbenchSettings = DesignerIDEPlugin.getDefault().getDialogSettings();
    settings = workbenchSettings.getSection(UpdateMessagePopup.class.getName());
    // Only the first use creates the section; later popups reuse it, so stored skips and reminders
    // carry over.
    if (settings == null)
    {
      settings = workbenchSettings.addNewSection(UpdateMessagePopup.class.getName());
    }
  }

  /**
   * Order matters: a user request wins over everything, a pending reminder then hides both kinds
   * of update, and only after that is each available update checked against its own skip entry.
   */
  public boolean shouldDisplay()
  {
    if (scheduledByUser)
    {
      return true;
    }

    if (remindMeLater())
    {
      return false;
    }

    if (updateManager.isNewerServiceReleaseAvailable() && showThisServiceRelease())
    {
      return true;
    }

    if (updateManager.isNewerReleaseAvailable() && showThisRelease())
    {
      return true;
    }

    return false;
  }

  private boolean remindMeLater()
  {
    // Both null (key never written) and "" (reminder cleared) count as no reminder.
    if (StringUtils.isEmpty(settings.get(REMIND_ME_LATER_DATE_KEY)))
    {
      return false;
    }

    long lastSeenDate = settings.getLong(REMIND_ME_LATER_DATE_KEY);
    // Example: a click 3 days ago gives 259,200,000 ms, which is under 604,800,000, so the popup
    // stays hidden; after 8 days the key is cleared and the normal checks resume.
    if (new Date().getTime() - lastSeenDate < ONE_WEEK_IN_MS)
    {
      return true;
    }

    // Remove date if 1 week has passed
    settings.put(REMIND_ME_LATER_DATE_KEY, "");
    return false;
  }

  private boolean showThisServiceRelease()
  {
    String notShowServiceRelaese = settings.get(NOT_SHOW_SERVICE_RELEASE_VERSION);
    // Compares exact display versions, so skipping one service release does not hide the next one.
    String currentServiceRelease = updateManager.getLatestServiceReleaseForCurrentRelease().getDisplayVersion();
    return !Objects.equals(notShowServiceRelaese, currentServiceRelease);
  }

  private boolean showThisRelease()
  {
    String notShowServiceRelaese = settings.get(NOT_SHOW_RELEASE_VERSION);
    String currentServiceRelease = getLatestReleaseVersion();
    return !Objects.equals(notShowServiceRelaese, currentServiceRelease);
  }

  private String getLatestReleaseVersion()
  {
    // Cuts at the last dot, e.g. "10.0.5" becomes "10.0", so one skip covers every version in that
    // family.
    return StringUtils.substringBeforeLast(updateManager.getLatestRelease().getDisplayVersion(), ".");
  }

  @Override
  protected boolean hasInfoArea()
  {
    return false;
  }

  @Override
  protected boolean hasTitleArea()
  {
    return false;
  }

  @Override
  protected void adjustBounds()
  {
    // A popup the user asked for keeps the placement that PopupDialog computes.
    if (scheduledByUser)
    {
      return;
    }

    Rectangle rectangle = getShell().getBounds();
    // Aligns the popup's bottom-right corner with the anchor; e.g. anchor (100,50,1192,780) and a
    // 300x200 popup gives the location (992,630).
    Point pt = new Point(mainWindowArea.x + mainWindowArea.width - rectangle.width,
            mainWindowArea.y + mainWindowArea.height - rectangle.height);
    getShell().setBounds(pt.x, pt.y, rectangle.width, rectangle.height);
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite composite = (Composite) super.createDialogArea(parent);
    // Two columns: the about image on the left and a one-column text panel on the right.
    Composite leftRightComposite = createPanel(composite, 2);
    createAboutImage(leftRightComposite);
    Composite rightSide = createPanel(leftRightComposite, 1);

    if (updateManager.isNewerReleaseAvailable())
    {
      createLabel(rightSide, "New release available:", true);
      createHyperLink(rightSide, "  Download " + updateManager.getLatestRelease().getDisplayVersion(),
              new OpenWebBrowserHyperlinkListener(updateManager.getLatestRelease().getDownloadUri()));
      // Skip links appear only in automatic mode, and only while this family has not already been
      // skipped.
      if (!scheduledByUser && showThisRelease())
      {
        createHyperLink(rightSide, "  Skip notifications for all " + getLatestReleaseVersion() + " releases",
                new SkipThisReleaseHyperlinkListener(NOT_SHOW_RELEASE_VERSION, getLatestReleaseVersion()));
      }
    }
    if (updateManager.isNewerServiceReleaseAvailable())
    {
      createLabel(rightSide, "New service release available:", true);
      createHyperLink(rightSide,
              "  Download " + updateManager.getLatestServiceReleaseForCurrentRelease().getDisplayVersion(),
              new OpenWebBrowserHyperlinkListener(updateManager.getLatestServiceReleaseForCurrentRelease().getDownloadUri()));
      if (!scheduledByUser && showThisServiceRelease())
      {
        createHyperLink(rightSide, "  Skip notification for service release "
                + updateManager.getLatestServiceReleaseForCurrentRelease().getDisplayVersion(),
                new SkipThisReleaseHyperlinkListener(NOT_SHOW_SERVICE_RELEASE_VERSION,
                        updateManager.getLatestServiceReleaseForCurrentRelease().getDisplayVersion()));
      }
    }

    // The trailing spaces make this label wider, which widens the text column.
    createLabel(rightSide, "Running version:                             ", true);
    createLabel(rightSide, "  " + Advisor.instance().getApplicationName()
            + " " + Advisor.instance().getVersion().getVersionString(3, 1), false);
    if (!updateManager.isNewerReleaseAvailable() && !updateManager.isNewerServiceReleaseAvailable())
    {
      createLabel(rightSide, "You are working with the latest version.", true);
    }
    createFiller(rightSide);
    Hyperlink hyperLink = null;
    if (!scheduledByUser)
    {
      // The bottom link depends on the mode: automatic popups record a reminder, while popups the
      // user asked for only close.
      hyperLink = createHyperLink(rightSide, "Remind me later", new RemindMeLaterSelectionListener());
    }
    else
    {
      hyperLink = createHyperLink(rightSide, "Close this dialog", new CloseSelectionListener());
    }
    // Replaces the layout data set in createHyperLink so the link sits at the bottom-right of the
    // text column.
    hyperLink.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 1, 1));
    return composite;
  }

  @Override
  protected void initializeBounds()
  {
    // this is called by JFace, right after createDialogArea() call,
    // so this is the earliest call which we can use to apply background color
    // to all created widgets
    super.initializeBounds();
    applyBackgroundColor(backgroundColor, getContents());
  }

  private Composite createPanel(Composite parent, int columnCount)
  {
    Composite updatePanel = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(columnCount, false);
    layout.horizontalSpacing = 0;
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginHeight = 0;
    layout.marginLeft = 0;
    layout.marginRight = 10;
    layout.marginWidth = 0;
    updatePanel.setLayout(layout);
    // Added to the exclusions so the dialog's colour pass skips the panel.
    foregroundColorExclusions.add(updatePanel);
    return updatePanel;
  }

  private void createAboutImage(Composite parent)
  {
    ImageDescriptor aboutImageDescriptor = SwtUtil.getPluginIconImage("ch.veltavan.ivy.designer.branding/about.gif");
    // The popup owns this image and disposes of it in close.
    aboutImage = aboutImageDescriptor.createImage();
    Label icon = new Label(parent, SWT.NONE);
    icon.setImage(aboutImage);
    GridData gd = new GridData();
    gd.horizontalIndent = 0;
    gd.verticalIndent = 0;
    icon.setLayoutData(gd);
  }

  private void createLabel(Composite parent, String text, boolean bold)
  {
    Label label = new Label(parent, SWT.NONE);
    if (bold)
    {
      label.setFont(boldFont);
      // Each label gets a copy of the static template, so no two controls share one GridData
      // instance.
      label.setLayoutData(copyLayoutData(gdVerticalGab));
    }
    else
    {
      label.setLayoutData(copyLayoutData(gdNoVerticalGab));
    }
    foregroundColorExclusions.add(label);
    label.setText(text);
  }

  /**
   * Copies only the two indents, which are the only fields the templates set.
   */
  private static GridData copyLayoutData(GridData source)
  {
    GridData gd = new GridData();
    gd.verticalIndent = source.verticalIndent;
    gd.horizontalIndent = source.horizontalIndent;
    return gd;
  }

  private Hyperlink createHyperLink(Composite parent, String text, IHyperlinkListener hyperlinkListener)
  {
    GridData gd = new GridData();
    gd.horizontalIndent = 10;
    gd.verticalIndent = 0;
    Hyperlink latestReleaseHyperlink = new Hyperlink(parent, SWT.None);
    // The link colour is set here, and the link is added to the exclusions so it keeps this
    // colour.
    latestReleaseHyperlink.setForeground(linkColor);
    latestReleaseHyperlink.setText(text);
    latestReleaseHyperlink.setLayoutData(gd);
    latestReleaseHyperlink.addHyperlinkListener(hyperlinkListener);
    foregroundColorExclusions.add(latestReleaseHyperlink);
    return latestReleaseHyperlink;
  }

  @Override
  protected List<Control> getForegroundColorExclusions()
  {
    // Extends the list the superclass builds instead of replacing it.
    List<Control> exclusions = super.getForegroundColorExclusions();
    exclusions.addAll(foregroundColorExclusions);
    return exclusions;
  }

  @Override
  protected List<Control> getBackgroundColorExclusions()
  {
    List<Control> exclusions = super.getForegroundColorExclusions();
    exclusions.addAll(foregroundColorExclusions);
    return exclusions;
  }

  private void createFiller(Composite parent)
  {
    Label filler = new Label(parent, SWT.NONE);
    GridData gd = new GridData();
    filler.setLayoutData(gd);
  }

  @Override
  protected void handleShellCloseEvent()
  {
    // Runs when the shell itself is asked to close; the slide-out finishes before the superclass
    // closes the shell.
    doAnimation(getShell());
    super.handleShellCloseEvent();
  }

  private void doAnimation(Shell shell)
  {
    try
    {
      Point location = shell.getLocation();
      Point size = shell.getSize();
      // Each step moves the top edge down one pixel and shrinks the height by one, so a 200 px
      // tall shell takes 200 steps and ends with height 0, sliding out of view.
      for (int counter = 1; counter <= size.y; counter++)
      {
        shell.setLocation(location.x, location.y + counter);
        shell.setSize(size.x, size.y - counter);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private class OpenWebBrowserHyperlinkListener extends HyperlinkAdapter
  {
    private final URI downloadUri;

    public OpenWebBrowserHyperlinkListener(URI downloadUri)
    {
      this.downloadUri = downloadUri;
    }

    @Override
    public void linkActivated(HyperlinkEvent e)
    {
      // Opens the download page in the external browser and then closes the popup; a browser
      // failure is rethrown as a runtime exception, so close is not reached in that case.
      openDownloadPage(downloadUri);
      close();
    }
  }

  private void openDownloadPage(URI downloadUri)
  {
    try
    {
      PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(downloadUri.toURL());
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  private class SkipThisReleaseHyperlinkListener extends HyperlinkAdapter
  {
    private final String settingKey;
    private final String settingValue;

    public SkipThisReleaseHyperlinkListener(String settingKey, String settingValue)
    {
      this.settingKey = settingKey;
      this.settingValue = settingValue;
    }

    @Override
    public void linkActivated(HyperlinkEvent e)
    {
      storeSetting();
    }

    private void storeSetting()
    {
      // Overwrites any earlier skip under the same key, so only the most recently skipped version
      // of each kind is remembered.
      settings.put(settingKey, settingValue);
      close();
    }
  }

  private class RemindMeLaterSelectionListener extends HyperlinkAdapter
  {
    @Override
    public void linkActivated(HyperlinkEvent e)
    {
      storeSetting();
    }

    private void storeSetting()
    {
      // Stores the current time in epoch milliseconds, which remindMeLater reads back; automatic
      // popups then stay hidden for a week, whatever updates exist.
      settings.put(REMIND_ME_LATER_DATE_KEY, new Date().getTime());
      close();
    }
  }

  private class CloseSelectionListener extends HyperlinkAdapter
  {
    @Override
    public void linkActivated(HyperlinkEvent e)
    {
      storeSetting();
    }

    private void storeSetting()
    {
      close();
    }
  }

  @Override
  public boolean close()
  {
    // The slide-out on close runs only on Windows.
    if (SystemUtils.IS_OS_WINDOWS)
    {
      doAnimation(getShell());
    }
    boolean closed = super.close();
    // The image is disposed of only once the shell has actually closed, and the field is set to
    // null so a repeated close does not dispose of it twice.
    if (closed && aboutImage != null)
    {
      aboutImage.dispose();
      aboutImage = null;
    }
    return closed;
  }
}
