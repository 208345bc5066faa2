/*
 * Builds a modal dialog that reports a server-side Throwable with an error icon, an HTML message
 * and a row of buttons. The constructor stores the reason and the optional details Runnable before
 * building the content, because the lazy getters read both to write the message and to decide
 * whether a Details button exists. Copy puts an end-user error report on the client clipboard,
 * Terminate hides the dialog and ends the application, and Ignore, the default button, only hides
 * it. The static show methods create, display and focus the dialog in one call.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.restricted.EndUserErrorDetails;
import ch.veltavan.ivy.error.restricted.IDumper;
import ch.veltavan.ivy.richdialog.icons.IconFactory;
import ch.veltavan.ivy.ulc.server.ClientUtil;
import ch.veltavan.util.IIvyException;
import ch.veltavan.util.StringUtil;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.GridBagConstraints;
import com.solvozo.base.application.ULCBorderLayoutPane;
import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCDialog;
import com.solvozo.base.application.ULCGridBagLayoutPane;
import com.solvozo.base.application.ULCGridLayoutPane;
import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.border.ULCTitledBorder;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Insets;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Minimal error dialog shown for server side exceptions.
 */
public class RichApplicationServerSideErrorDialogPanel extends ULCDialog
{
  private static final long serialVersionUID = 1L;

  /**
   * The info label gets this size as both its maximum and preferred size, so the packed dialog
   * keeps the same size however long the message is.
   */
  private static final int MAX_WIDTH = 500;
  private static final int MAX_HEIGHT = 300;

  private ULCBorderLayoutPane buttonBorderLayoutPane = null;
  private ULCButton detailsButton = null;
  private ULCGridLayoutPane normalGridLayoutPane = null;
  private ULCButton copyButton = null;
  private ULCButton terminateButton = null;
  private ULCButton ignoreButton = null;
  private ULCLabel infoLabel = null;
  private ULCLabel iconLabel = null;
  private Throwable fReason;
  /**
   * When null, the Details button is left out and the message asks the user to report the problem
   * instead.
   */
  private Runnable fDetailsRunnable;

  public RichApplicationServerSideErrorDialogPanel(Throwable reason, Runnable detailsRunnable)
  {
    super();
    // Both fields must be set before initialize(), since the lazy getters it triggers read them.
    fReason = reason;
    fDetailsRunnable = detailsRunnable;
    setTitle("Server side exception");
    setModal(true);
    setResizable(true);
    initialize();
    pack();
    setLocationRelativeTo(null);
    // This must come after initialize(): ignoreButton is only created by its lazy getter during
    // content building and would still be null before. Pressing Enter then hides the dialog.
    this.getRootPane().setDefaultButton(ignoreButton);
  }

  public void initialize()
  {
    this.setContentPane(getPanel());
  }

  private ULCContainer getPanel()
  {
    // anchor 18 = north west; fill 0 = none, 1 = both, 2 = horizontal
    ULCGridBagLayoutPane panel = new ULCGridBagLayoutPane();
    // Column 0 holds the icon at its natural size, because both weights are 0 and there is no
    // fill.
    GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 18, 0, new Insets(5, 5, 0, 0),
            0, 0);
    panel.add(getIconLabel(), constraints);
    // Column 1 has weights of 1.0 and fills both ways, so all extra space from resizing goes to
    // the message.
    constraints = new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 18, 1, new Insets(5, 5, 0, 5), 0, 0);
    panel.add(getInfoHtmlPane(), constraints);
    // The button row spans both columns (gridwidth 2) and stretches only horizontally.
    constraints = new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, 18, 2, new Insets(5, 5, 5, 5), 0, 0);
    panel.add(getButtonBorderLayoutPane(), constraints);
    return panel;
  }

  private ULCBorderLayoutPane getButtonBorderLayoutPane()
  {
    // Like the other getters, this builds its component on the first call and returns the same
    // instance on every later call.
    if (buttonBorderLayoutPane == null)
    {
      buttonBorderLayoutPane = new ULCBorderLayoutPane();
      buttonBorderLayoutPane.setName("buttonBorderLayoutPane");
      // Details sits on the left only when a runnable exists. The Copy, Terminate and Ignore group
      // is always on the right.
      if (fDetailsRunnable != null)
      {
        buttonBorderLayoutPane.add(getDetailsButton(), ULCBorderLayoutPane.WEST);
      }
      buttonBorderLayoutPane.add(getNormalGridLayoutPane(), ULCBorderLayoutPane.EAST);
    }
    return buttonBorderLayoutPane;
  }

  private ULCButton getDetailsButton()
  {
    if (detailsButton == null)
    {
      detailsButton = new ULCButton();
      detailsButton.setText("Details");
      detailsButton.setName("detailsButton");
      detailsButton.addActionListener(new IActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {
          if (fDetailsRunnable != null)
          {
            // Each click starts a new thread, so the handler returns at once. Two clicks start two
            // runs of the same runnable.
            Thread detailsRun = new Thread(fDetailsRunnable);
            detailsRun.start();
          }
        }
      });
    }
    return detailsButton;
  }

  private ULCGridLayoutPane getNormalGridLayoutPane()
  {
    if (normalGridLayoutPane == null)
    {
      normalGridLayoutPane = new ULCGridLayoutPane();
      normalGridLayoutPane.setName("normalGridLayoutPane");
      // The three buttons share equal-width grid cells with a 10 px gap between them.
      normalGridLayoutPane.setHgap(10);
      normalGridLayoutPane.add(getCopyButton());
      normalGridLayoutPane.add(getTerminateButton());
      normalGridLayoutPane.add(getIgnoreButton());
    }
    return normalGridLayoutPane;
  }

  private ULCButton getCopyButton()
  {
    if (copyButton == null)
    {
      copyButton = new ULCButton();
      copyButton.setText("Copy");
      copyButton.setName("copyButton");
      copyButton.addActionListener(new IActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {
          // The report is rebuilt on every click, so it reflects the state at the time the user
          // copies it.
          ClientUtil.copyToClipboard(getMessageForClipboard());
        }
      });
    }
    return copyButton;
  }

  private String getMessageForClipboard()
  {
    // The report combines the process model version, the reason and the output of a
    // ClientContextDumper.
    return EndUserErrorDetails.createEndUserErrorReport(RichDialogMetaData.getProcessModelVersion(), fReason,
            new IDumper[]{ new ClientContextDumper()});
  }

  private ULCButton getTerminateButton()
  {
    if (terminateButton == null)
    {
      terminateButton = new ULCButton();
      terminateButton.setText("Terminate");
      terminateButton.setName("terminateButton");
      terminateButton.addActionListener(new IActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // The dialog is hidden before the application is terminated.
          RichApplicationServerSideErrorDialogPanel.this.setVisible(false);
          ApplicationContext.terminate();
        }
      });
    }
    return terminateButton;
  }

  private ULCButton getIgnoreButton()
  {
    if (ignoreButton == null)
    {
      ignoreButton = new ULCButton();
      ignoreButton.setText("Ignore");
      ignoreButton.setName("ignoreButton");
      ignoreButton.addActionListener(new IActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          RichApplicationServerSideErrorDialogPanel.this.setVisible(false);
        }
      });
    }
    return ignoreButton;
  }

  private ULCLabel getInfoHtmlPane()
  {
    if (infoLabel == null)
    {
      infoLabel = new ULCLabel();
      infoLabel.setBorder(new ULCTitledBorder(""));
      infoLabel.setName("infoHtmlPane");
      // 1 = top
      infoLabel.setVerticalAlignment(1);
      StringBuilder info = new StringBuilder();
      info.append("<HTML>");
      // With a details runnable, the error comes first and points to the details view. Without
      // one, it asks for a report and points to Copy.
      if (fDetailsRunnable != null)
      {
        info.append("<B>");
        info.append(getErrorMessage());
        info.append("</B><BR><BR>");
        info.append("Use the <B>details</B> button to see the error in your designers <B>RuntimeLog</B> view.");
      }
      else
      {
        info.append("Please report this problem to your system administrator.<BR>");
        info.append("<B>");
        info.append(getErrorMessage());
        info.append("</B><BR><BR>");
        info.append("Use the <B>copy</B> button to copy the error-information into your email.");

      }
      info.append("</HTML>");
      infoLabel.setText(info.toString());
      infoLabel.setMaximumSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
      infoLabel.setPreferredSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
    }
    return infoLabel;
  }

  private CharSequence getErrorMessage()
  {
    StringBuilder message = new StringBuilder(512);
    // The message is escaped because the label renders HTML: "a<b" becomes "a&lt;b" rather than
    // starting a tag.
    message.append(encodeHtml(EndUserErrorDetails.getEndUserErrorMessage(RichDialogMetaData.getProcessModelVersion(), fReason)));
    // Only IIvyException reasons get an "Error Id" line, after a blank line.
    if (fReason instanceof IIvyException)
    {
      message.append("<BR>");
      message.append("<BR>");
      message.append("Error Id: ");
      message.append(((IIvyException) fReason).getId());
    }
    return message.toString();
  }

  private String encodeHtml(String message)
  {
    // "&" must be replaced first. Otherwise the "&" in an inserted "&lt;" would turn into
    // "&amp;lt;".
    message = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    // Line feeds become BR tags only after escaping, so the inserted tags are not escaped
    // themselves.
    message = StringUtil.lfToBRTags(message);
    // Each tab becomes four non-breaking spaces, because HTML would collapse ordinary spaces.
    message = message.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
    return message;
  }

  private ULCLabel getIconLabel()
  {
    if (iconLabel == null)
    {
      // The cast requires the factory to return a ULCIcon; any other type throws
      // ClassCastException here.
      final ULCIcon icon = (ULCIcon) IconFactory.SINGLETON.getError(Size.SIZE_48);
      iconLabel = new ULCLabel(icon);
      iconLabel.setName("iconLabel");
      // align to the top
      iconLabel.setAlignmentY(0.0F);
      iconLabel.setVerticalAlignment(1);
      iconLabel.setVerticalTextPosition(1);
    }
    return iconLabel;
  }

  public static void show(Throwable reason, Runnable detailsRunnable)
  {
    RichApplicationServerSideErrorDialogPanel d = new RichApplicationServerSideErrorDialogPanel(reason, detailsRunnable);
    d.setVisible(true);
    d.requestFocus();
  }

  public static void show(Exception ex)
  {
    // Passing a null runnable means no Details button is shown.
    show(ex, null);
  }

  @Override
  protected String typeString()
  {
    // Returns a fixed client type name in place of the one inherited from ULCDialog.
    return "ch.veltavan.ivy.ulc.client.UIYDialog";
  }

}
