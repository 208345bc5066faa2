/*
 * Extends the ICEpdf SwingController with a save-as flow, visibility switches for single toolbar
 * buttons and whole toolbar groups, and a stored default print media size. Each setter override
 * passes its component to the base controller and also keeps it in a field, which the matching
 * getter and visibility method use later. Every visibility change ends in
 * updateSeparatorVisibilityOnToolbar, which walks the children of the complete toolbar, so
 * setCompleteToolBar must run before any visibility call. saveFile checks permission, asks for a
 * target through a file chooser and hands it to storeFile, which streams the document out. Media
 * sizes pass through the properties manager as width, height and unit keys, written by
 * setDefaultMediaSize and read back by getCurrentPrinterProperties.
 */
package ch.veltavan.ulc.vwidget.client.pdf;

import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang.StringUtils;
import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.FileExtensionUtils;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.util.PropertiesManager;
import org.icepdf.ri.util.Resources;

/**
 * An extended version of SwingController to handle saving documents.
 */
@SuppressWarnings("serial")
public class VSwingController extends SwingController
{
  /**
   * Class.toString yields "class " followed by the qualified name, so the logger is registered
   * under that prefixed string rather than the bare class name.
   */
  private static final Logger LOGGER = LogManager.getLogger(VSwingController.class.toString());

  /**
   * These five keys are looked up in getMessageBundle(), so their text is localized; the literal
   * strings below are shown as written, whatever the locale.
   */
  private static final String SAVE_AS_TITLE_KEY = "viewer.dialog.saveAs.title";
  private static final String SAVE_AS_NO_PERMISSION_TITLE_KEY = "viewer.dialog.saveAs.noPermission.title";
  private static final String SAVE_AS_NO_PERMISSION_MESSAGE_KEY = "viewer.dialog.saveAs.noPermission.msg";
  private static final String SAVE_AS_NO_UPDATE_TITLE_KEY = "viewer.dialog.saveAs.noUpdates.title";
  private static final String SAVE_AS_NO_UPDATE_MESSAGE_KEY = "viewer.dialog.saveAs.noUpdates.msg";
  private static final String FILE_NOT_FOUND_MESSAGE = "The document could not be saved. \nThe file may be read-only or opened by another user. Please save the document with a different name or in a different document.";
  private static final String SAVE_ERROR_TITLE = "Save Error";
  private static final String CONFIRM_SAVE_AS_TITLE = "Confirm Save As";
  private static final String MALFORMED_URL_EXCEPTION = "Malformed URL Exception ";
  private static final String SAVE_FAILED_MESSAGE = "The document could not be saved.";
  /**
   * Buffer size in bytes for the stream that storeFile wraps around the target file.
   */
  private static final int BUFFER_SIZE = 8192;
  /**
   * Evaluated once, when the class is loaded, from the platform's default directory;
   * initFileChooser opens every save dialog there.
   */
  public static final String DEFAULT_SAVE_AS_PATH = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();

  // New Viewer Layout
  private JPanel fViewerPanel;
  /**
   * Kept alongside the base controller's copy so getUtilityAndDocumentSplitPane can return it.
   */
  private JSplitPane fSplitPane;
  /**
   * The container whose direct children are treated as toolbar groups.
   * updateSeparatorVisibilityOnToolbar casts every child to JToolBar, so any other kind of child
   * makes it throw ClassCastException.
   */
  private JToolBar fCompleteToolBar;
  // Status
  private JPanel fStatusPanel;

  // Toolbars
  private JToolBar fUtilityToolBar;
  /**
   * Group toolbars. Their visibility setters dereference them without a null check, so each must
   * be set before its setter is used.
   */
  private JToolBar fPageNavigationToolBar;
  private JToolBar fZoomToolBar;
  private JToolBar fFitToolBar;
  private JToolBar fRotateToolBar;
  private JToolBar fToolToolBar;
  private JToolBar fAnnotationToolBar;

  // buttons
  private JButton fSaveAsFileButton;

  /**
   * Button and field references mirror what the base controller received, so they stay null until
   * the matching setter runs; the button visibility methods check for that.
   */
  private JButton fPrintButton;

  private JButton fSearchButton;
  private JToggleButton fShowHideUtilityPaneButton;
  private JButton fFirstPageButton;
  private JButton fPreviousPageButton;
  private JButton fNextPageButton;

  private JButton fLastPageButton;

  private JTextField fCurrentPageNumberTextField;

  private JLabel fNumberOfPagesLabel;

  private JButton fZoomOutButton;

  private JButton fZoomInButton;

  private JComboBox<?> fZoomComboBox;

  private JToggleButton fFitActualSizeButton;

  private JToggleButton fFitHeightButton;

  private JToggleButton fFitWidthButton;

  private JButton fRotateRightButton;

  private JButton fRotateLeftButton;

  private JToggleButton fPanToolButton;

  private JToggleButton fTextSelectToolButton;

  private JToggleButton fZoomInToolButton;

  private JToggleButton fZoomDynamicToolButton;
  private JToggleButton fSelectToolButton;
  private JToggleButton fHighlightAnnotationToolButton;
  private JToggleButton fTextAnnotationToolButton;
  /**
   * Set through setPropertiesManager, or created on demand by setDefaultSizeNameToProperties;
   * getCurrentPrinterProperties needs it to be present.
   */
  private PropertiesManager fPropertiesManager;

  /**
   * Replaces the base save behaviour with a flow that checks permission, preselects a name and
   * asks before overwriting.
   */
  @Override
  public void saveFile()
  {
    // Without modify permission the user only gets an information dialog and nothing is written.
    if (!havePermissionToModifyDocument())
    {
      Resources.showMessageDialog(getViewerFrame(),
              JOptionPane.INFORMATION_MESSAGE, getMessageBundle(), SAVE_AS_NO_PERMISSION_TITLE_KEY,
              SAVE_AS_NO_PERMISSION_MESSAGE_KEY);
      return;
    }

    // Unsaved changes with no incremental updater available only produce a notice; the save dialog
    // still opens afterwards.
    if ((getDocument().getStateManager().isChanged()) && (!Document.foundIncrementalUpdater))
    {
      Resources.showMessageDialog(this.getViewerFrame(),
              JOptionPane.INFORMATION_MESSAGE, getMessageBundle(), SAVE_AS_NO_UPDATE_TITLE_KEY,
              SAVE_AS_NO_UPDATE_MESSAGE_KEY);
    }

    JFileChooser fileChooser = initFileChooser();
    String origin = getDocument().getDocumentOrigin();
    // Preselects a name taken from where the document was loaded, so the chooser suggests the
    // current file name.
    setSelectedFile(fileChooser, origin);

    // The dialog is modal; cancelling or any error result skips the whole write path.
    int returnVal = fileChooser.showSaveDialog(getViewerFrame());
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      File file = fileChooser.getSelectedFile();
      // append the pdf extension.
      String filePath = file.getAbsolutePath();
      // Case-insensitive test of the last four characters, so "/tmp/a.PDF" is kept as is. For a
      // path shorter than four characters the start offset is negative, regionMatches returns
      // false and the extension is appended.
      if (!filePath.regionMatches(true, filePath.length() - 4, ".pdf", 0, 4))
      {
        filePath = filePath + "." + "pdf";
      }
      // The extension is appended to a name that lacks it, so "report" becomes "report.pdf".
      // The existence check and the overwrite prompt both run against this path.
      file = new File(filePath);
      if (file.exists())
      {
        // The dialog offers OK and Cancel only. JOptionPane.OK_OPTION and YES_OPTION share the
        // value 0, so the YES_OPTION comparison below matches OK; Cancel or closing the dialog
        // returns another value and writes nothing.
        int action = JOptionPane.showConfirmDialog(getViewerFrame(), "The file \"" + filePath
                + "\" aldready exists, do you want to replace it?", CONFIRM_SAVE_AS_TITLE,
                JOptionPane.OK_CANCEL_OPTION);
        if (JOptionPane.YES_OPTION == action)
        {
          storeFile(file);
        }
      }
      else
      {
        storeFile(file);
      }
    }
  }

  public JPanel getViewerPanel()
  {
    return fViewerPanel;
  }

  public void setViewerPanel(JPanel viewerPanel)
  {
    fViewerPanel = viewerPanel;
  }

  @Override
  public void setUtilityAndDocumentSplitPane(JSplitPane splitPane)
  {
    // The base controller is told first so it can wire up the pane as before; the field only keeps
    // a reference for the getter.
    super.setUtilityAndDocumentSplitPane(splitPane);
    fSplitPane = splitPane;
  }

  public JSplitPane getUtilityAndDocumentSplitPane()
  {
    return fSplitPane;
  }

  @Override
  public void setCompleteToolBar(JToolBar toolbar)
  {
    super.setCompleteToolBar(toolbar);
    fCompleteToolBar = toolbar;
  }

  public JPanel getStatusPanel()
  {
    return fStatusPanel;
  }

  public void setStatusPanel(JPanel statusPanel)
  {
    fStatusPanel = statusPanel;
  }

  public JToolBar getUtilityToolBar()
  {
    return fUtilityToolBar;
  }

  public void setUtilityToolBar(JToolBar utilityToolBar)
  {
    fUtilityToolBar = utilityToolBar;
  }

  public JToolBar getPageNavigationToolBar()
  {
    return fPageNavigationToolBar;
  }

  public void setPageNavigationToolBar(JToolBar pageNavigationToolBar)
  {
    fPageNavigationToolBar = pageNavigationToolBar;
  }

  public JToolBar getZoomToolBar()
  {
    return fZoomToolBar;
  }

  public void setZoomToolBar(JToolBar zoomToolBar)
  {
    fZoomToolBar = zoomToolBar;
  }

  public JToolBar getFitToolBar()
  {
    return fFitToolBar;
  }

  public void setFitToolBar(JToolBar fitToolBar)
  {
    fFitToolBar = fitToolBar;
  }

  public JToolBar getRotateToolBar()
  {
    return fRotateToolBar;
  }

  public void setRotateToolBar(JToolBar rotateToolBar)
  {
    fRotateToolBar = rotateToolBar;
  }

  public JToolBar getToolToolBar()
  {
    return fToolToolBar;
  }

  public void setToolToolBar(JToolBar toolToolBar)
  {
    fToolToolBar = toolToolBar;
  }

  public JToolBar getAnnotationToolBar()
  {
    return fAnnotationToolBar;
  }

  public void setAnnotationToolBar(JToolBar annotationToolBar)
  {
    fAnnotationToolBar = annotationToolBar;
  }

  /**
   * The group setters call setVisible without a null check, so a group that was never set throws
   * NullPointerException, and the separator refresh then needs fCompleteToolBar.
   */
  public void setUtilityToolBarVisible(boolean visible)
  {
    fUtilityToolBar.setVisible(visible);
    updateSeparatorVisibilityOnToolbar();
  }

  public void setPageNavigationToolBarVisible(boolean visible)
  {
    fPageNavigationToolBar.setVisible(visible);
    updateSeparatorVisibilityOnToolbar();
  }

  public void setZoomToolBarVisible(boolean visible)
  {
    fZoomToolBar.setVisible(visible);
    updateSeparatorVisibilityOnToolbar();
  }

  public void setFitToolBarVisible(boolean visible)
  {
    fFitToolBar.setVisible(visible);
    updateSeparatorVisibilityOnToolbar();
  }

  public void setRotateToolBarVisible(boolean visible)
  {
    fRotateToolBar.setVisible(visible);
    updateSeparatorVisibilityOnToolbar();
  }

  public void setToolToolBarVisible(boolean visible)
  {
    fToolToolBar.setVisible(visible);
    updateSeparatorVisibilityOnToolbar();
  }

  public void setAnnotationToolBarVisible(boolean visible)
  {
    fAnnotationToolBar.setVisible(visible);
    updateSeparatorVisibilityOnToolbar();
  }

  @Override
  public void setSaveAsFileButton(JButton btn)
  {
    super.setSaveAsFileButton(btn);
    fSaveAsFileButton = btn;
  }

  @Override
  public void setPrintButton(JButton btn)
  {
    super.setPrintButton(btn);
    fPrintButton = btn;
  }

  @Override
  public void setSearchButton(JButton btn)
  {
    super.setSearchButton(btn);
    fSearchButton = btn;
  }

  @Override
  public void setShowHideUtilityPaneButton(JToggleButton btn)
  {
    super.setShowHideUtilityPaneButton(btn);
    fShowHideUtilityPaneButton = btn;
  }

  @Override
  public void setFirstPageButton(JButton btn)
  {
    super.setFirstPageButton(btn);
    fFirstPageButton = btn;
  }

  @Override
  public void setPreviousPageButton(JButton btn)
  {
    super.setPreviousPageButton(btn);
    fPreviousPageButton = btn;
  }

  @Override
  public void setNextPageButton(JButton btn)
  {
    super.setNextPageButton(btn);
    fNextPageButton = btn;
  }

  @Override
  public void setLastPageButton(JButton btn)
  {
    super.setLastPageButton(btn);
    fLastPageButton = btn;
  }

  @Override
  public void setCurrentPageNumberTextField(JTextField textField)
  {
    super.setCurrentPageNumberTextField(textField);
    fCurrentPageNumberTextField = textField;
  }

  @Override
  public void setNumberOfPagesLabel(JLabel lbl)
  {
    super.setNumberOfPagesLabel(lbl);
    fNumberOfPagesLabel = lbl;
  }

  @Override
  public void setZoomOutButton(JButton btn)
  {
    super.setZoomOutButton(btn);
    fZoomOutButton = btn;
  }

  /**
   * Raw-typed override matching the base signature: the zoom levels go only to the base
   * controller, and the combo box is also kept here for getZoomComboBox and
   * setZoomComboBoxVisible.
   */
  @Override
  public void setZoomComboBox(JComboBox zcb, float[] zl)
  {
    super.setZoomComboBox(zcb, zl);
    fZoomComboBox = zcb;
  }

  @Override
  public void setZoomInButton(JButton btn)
  {
    super.setZoomInButton(btn);
    fZoomInButton = btn;
  }

  @Override
  public void setFitActualSizeButton(JToggleButton btn)
  {
    super.setFitActualSizeButton(btn);
    fFitActualSizeButton = btn;
  }

  @Override
  public void setFitHeightButton(JToggleButton btn)
  {
    super.setFitHeightButton(btn);
    fFitHeightButton = btn;
  }

  @Override
  public void setFitWidthButton(JToggleButton btn)
  {
    super.setFitWidthButton(btn);
    fFitWidthButton = btn;
  }

  @Override
  public void setRotateRightButton(JButton btn)
  {
    super.setRotateRightButton(btn);
    fRotateRightButton = btn;
  }

  @Override
  public void setRotateLeftButton(JButton btn)
  {
    super.setRotateLeftButton(btn);
    fRotateLeftButton = btn;
  }

  @Override
  public void setPanToolButton(JToggleButton btn)
  {
    super.setPanToolButton(btn);
    fPanToolButton = btn;
  }

  @Override
  public void setTextSelectToolButton(JToggleButton btn)
  {
    super.setTextSelectToolButton(btn);
    fTextSelectToolButton = btn;
  }

  @Override
  public void setZoomInToolButton(JToggleButton btn)
  {
    super.setZoomInToolButton(btn);
    fZoomInToolButton = btn;
  }

  @Override
  public void setZoomDynamicToolButton(JToggleButton btn)
  {
    super.setZoomDynamicToolButton(btn);
    fZoomDynamicToolButton = btn;
  }

  @Override
  public void setSelectToolButton(JToggleButton btn)
  {
    super.setSelectToolButton(btn);
    fSelectToolButton = btn;
  }

  @Override
  public void setHighlightAnnotationToolButton(JToggleButton btn)
  {
    super.setHighlightAnnotationToolButton(btn);
    fHighlightAnnotationToolButton = btn;
  }

  @Override
  public void setTextAnnotationToolButton(JToggleButton btn)
  {
    super.setTextAnnotationToolButton(btn);
    fTextAnnotationToolButton = btn;
  }

  public JComboBox<?> getZoomComboBox()
  {
    return fZoomComboBox;
  }

  /**
   * One-argument overload that only replaces the field read by getZoomComboBox and
   * setZoomComboBoxVisible; the base controller keeps whatever box it got from the two-argument
   * call.
   */
  public void setZoomComboBox(JComboBox<?> zoomComboBox)
  {
    fZoomComboBox = zoomComboBox;
  }

  /**
   * Reads the same field as setFitWidthButton fills.
   */
  public JToggleButton getFitWidthtButton()
  {
    return fFitWidthButton;
  }

  /**
   * Replaces only the field used here; unlike setFitWidthButton it does not hand the button to the
   * base controller.
   */
  public void setFitWidthtButton(JToggleButton fitWidthtButton)
  {
    fFitWidthButton = fitWidthtButton;
  }

  public JButton getSaveAsFileButton()
  {
    return fSaveAsFileButton;
  }

  public JButton getPrintButton()
  {
    return fPrintButton;
  }

  public JButton getSearchButton()
  {
    return fSearchButton;
  }

  public JToggleButton getShowHideUtilityPaneButton()
  {
    return fShowHideUtilityPaneButton;
  }

  public JButton getFirstPageButton()
  {
    return fFirstPageButton;
  }

  public JButton getPreviousPageButton()
  {
    return fPreviousPageButton;
  }

  public JButton getNextPageButton()
  {
    return fNextPageButton;
  }

  public JButton getLastPageButton()
  {
    return fLastPageButton;
  }

  public JTextField getCurrentPageNumberTextField()
  {
    return fCurrentPageNumberTextField;
  }

  public JLabel getNumberOfPagesLabel()
  {
    return fNumberOfPagesLabel;
  }

  public JButton getZoomOutButton()
  {
    return fZoomOutButton;
  }

  public JButton getZoomInButton()
  {
    return fZoomInButton;
  }

  public JToggleButton getFitActualSizeButton()
  {
    return fFitActualSizeButton;
  }

  public JToggleButton getFitHeightButton()
  {
    return fFitHeightButton;
  }

  public JButton getRotateRightButton()
  {
    return fRotateRightButton;
  }

  public JButton getRotateLeftButton()
  {
    return fRotateLeftButton;
  }

  public JToggleButton getPanToolButton()
  {
    return fPanToolButton;
  }

  public JToggleButton getTextSelectToolButton()
  {
    return fTextSelectToolButton;
  }

  public JToggleButton getZoomInToolButton()
  {
    return fZoomInToolButton;
  }

  public JToggleButton getZoomDynamicToolButton()
  {
    return fZoomDynamicToolButton;
  }

  public JToggleButton getSelectToolButton()
  {
    return fSelectToolButton;
  }

  public JToggleButton getHighlightAnnotationToolButton()
  {
    return fHighlightAnnotationToolButton;
  }

  public JToggleButton getTextAnnotationToolButton()
  {
    return fTextAnnotationToolButton;
  }

  /**
   * Each button visibility method does nothing while its component is null, and otherwise
   * refreshes the separators, since hiding a button can leave its group with no visible buttons.
   */
  public void setSaveAsFileButtonVisible(boolean visible)
  {
    if (fSaveAsFileButton != null)
    {
      fSaveAsFileButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setPrintButtonVisible(boolean visible)
  {
    if (fPrintButton != null)
    {
      fPrintButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setSearchButtonVisible(boolean visible)
  {
    if (fSearchButton != null)
    {
      fSearchButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setShowHideUtilityPaneButtonVisible(boolean visible)
  {
    if (fShowHideUtilityPaneButton != null)
    {
      fShowHideUtilityPaneButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setFirstPageButtonVisible(boolean visible)
  {
    if (fFirstPageButton != null)
    {
      fFirstPageButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setPreviousPageButtonVisible(boolean visible)
  {
    if (fPreviousPageButton != null)
    {
      fPreviousPageButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setNextPageButtonVisible(boolean visible)
  {
    if (fNextPageButton != null)
    {
      fNextPageButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setLastPageButtonVisible(boolean visible)
  {
    if (fLastPageButton != null)
    {
      fLastPageButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  /**
   * The page number field and the page count label are shown or hidden together; if either is
   * still null, neither changes.
   */
  public void setCurrentPageNumberVisible(boolean visible)
  {

    if (fCurrentPageNumberTextField != null && fNumberOfPagesLabel != null)
    {
      fCurrentPageNumberTextField.setVisible(visible);
      fNumberOfPagesLabel.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setZoomInButtonVisible(boolean visible)
  {
    if (fZoomInButton != null)
    {
      fZoomInButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setZoomComboBoxVisible(boolean visible)
  {
    if (fZoomComboBox != null)
    {
      fZoomComboBox.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setZoomOutButtonVisible(boolean visible)
  {
    if (fZoomOutButton != null)
    {
      fZoomOutButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setFitActualSizeButtonVisible(boolean visible)
  {
    if (fFitActualSizeButton != null)
    {
      fFitActualSizeButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setFitHeightButtonVisible(boolean visible)
  {
    if (fFitHeightButton != null)
    {
      fFitHeightButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setFitWidthButtonVisible(boolean visible)
  {
    if (fFitWidthButton != null)
    {
      fFitWidthButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setRotateRightButtonVisible(boolean visible)
  {
    if (fRotateRightButton != null)
    {
      fRotateRightButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setRotateLeftButtonVisible(boolean visible)
  {
    if (fRotateLeftButton != null)
    {
      fRotateLeftButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setPanToolButtonVisible(boolean visible)
  {
    if (fPanToolButton != null)
    {
      fPanToolButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setTextSelectToolButtonVisible(boolean visible)
  {
    if (fTextSelectToolButton != null)
    {
      fTextSelectToolButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setZoomInToolButtonVisible(boolean visible)
  {
    if (fZoomInToolButton != null)
    {
      fZoomInToolButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setZoomDynamicToolButtonVisible(boolean visible)
  {
    if (fZoomDynamicToolButton != null)
    {
      fZoomDynamicToolButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setSelectToolButtonVisible(boolean visible)
  {
    if (fSelectToolButton != null)
    {
      fSelectToolButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setHighlightAnnotationToolButtonVisible(boolean visible)
  {
    if (fHighlightAnnotationToolButton != null)
    {
      fHighlightAnnotationToolButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public void setTextAnnotationToolButtonVisible(boolean visible)
  {
    if (fTextAnnotationToolButton != null)
    {
      fTextAnnotationToolButton.setVisible(visible);
      updateSeparatorVisibilityOnToolbar();
    }
  }

  public JToolBar getCompleteToolBar()
  {
    return fCompleteToolBar;
  }

  /**
   * Saves the current document to the specified file.
   *
   * @param file the file to save to.
   */
  private void storeFile(File file)
  {
    // FileOutputStream creates the file or truncates an existing one before the document is
    // written. Both streams are also closed by try-with-resources when the block ends.
    try (FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream buf = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE))
    {
      // write the in-memory document, including incremental updates, to
      // disk
      getDocument().saveToOutputStream(buf);

      // The buffered stream is flushed and closed before the file stream beneath it, so bytes
      // still held in the buffer reach the file.
      buf.flush();
      fileOutputStream.flush();
      buf.close();
      fileOutputStream.close();
    }
    catch (MalformedURLException e)
    {
      // MalformedURLException is a subclass of IOException, so it has to be caught ahead of the
      // general handler; here it is only logged at FINE and the user sees no dialog.
      LOGGER.log(Level.FINE, MALFORMED_URL_EXCEPTION, e);
    }
    catch (FileNotFoundException e)
    {
      // A target that cannot be opened for writing gets its own message. Other write failures
      // are reported with a general message.
      JOptionPane.showMessageDialog(getViewerFrame(), FILE_NOT_FOUND_MESSAGE, SAVE_ERROR_TITLE,
              JOptionPane.INFORMATION_MESSAGE);
    }
    catch (IOException e)
    {
      // Every other write failure is logged at FINE and shown as an error dialog; a partly written
      // file is left on disk as it is.
      LOGGER.log(Level.FINE, SAVE_FAILED_MESSAGE, e);
      JOptionPane.showMessageDialog(getViewerFrame(), SAVE_FAILED_MESSAGE, SAVE_ERROR_TITLE,
              JOptionPane.ERROR_MESSAGE);
    }
  }

  private JFileChooser initFileChooser()
  {
    JFileChooser fileChooser = new JFileChooser();
    // getString throws MissingResourceException if the bundle has no title under this key.
    fileChooser.setDialogTitle(getMessageBundle().getString(SAVE_AS_TITLE_KEY));

    // set selection mode to files only.
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // offer only the pdf filter, no "all files" filter.
    fileChooser.setAcceptAllFileFilterUsed(false);
    // The PDF filter is the only choice in the dialog because the accept-all filter was switched
    // off just above.
    fileChooser.setFileFilter(FileExtensionUtils.getPDFFileFilter());
    // Starts in the directory computed once when the class was loaded, not in the document's own
    // folder.
    fileChooser.setCurrentDirectory(new File(DEFAULT_SAVE_AS_PATH));
    return fileChooser;
  }

  /**
   * Reduces the document origin to a bare name without extension. For "C:\docs\report.pdf" the
   * last backslash is found, leaving "report.pdf", and substringBeforeLast cuts it to "report".
   * The cut is case-sensitive, so "report.PDF" stays whole.
   */
  private static void setSelectedFile(JFileChooser fileChooser, String origin)
  {
    String originalFileName = null;
    if (origin != null)
    {
      // Checks '/', '\' and the platform separator so both URL-style and Windows-style origins are
      // split; the largest index marks where the name starts.
      int lastSeparator = Math.max(Math.max(origin.lastIndexOf('/'), origin.lastIndexOf('\\')),
              origin.lastIndexOf(File.separator));
      // An origin with no separator at all, such as "report.pdf", leaves the chooser without a
      // preselected name.
      if (lastSeparator >= 0)
      {
        originalFileName = origin.substring(lastSeparator + 1);
        originalFileName = StringUtils.substringBeforeLast(originalFileName, ".pdf");
        // An origin ending in a separator, or one like "/dir/.pdf", gives an empty name, and
        // nothing is preselected.
        if (StringUtils.isNotEmpty(originalFileName))
        {
          fileChooser.setSelectedFile(new File(originalFileName));
        }
      }
    }
  }

  /**
   * Update toolbar separators visibility based on visible toolbar groups.
   */
  private void updateSeparatorVisibilityOnToolbar()
  {
    // Runs in two passes over the groups. The first sets each visible group's leading separator,
    // and the second hides whatever comes first on screen if it is a separator; the second must
    // follow the first because the first pass may switch that separator back on.
    Component[] toolbarGroups = fCompleteToolBar.getComponents();

    // update JSeparator visibility based on group visibility.
    for (Component toolbarComponent : toolbarGroups)
    {

      JToolBar toolbarGroup = (JToolBar) toolbarComponent;
      if (toolbarGroup.isVisible())
      {
        // Reads the first child unchecked, so every visible group needs at least one component or
        // getComponent throws. Separators in hidden groups are left as they are.
        Component separator = toolbarGroup.getComponent(0);
        if (separator instanceof JToolBar.Separator)
        {
          // A separator is shown only while its group still has a visible button, so an emptied
          // group leaves no stray divider.
          separator.setVisible(!isHiddenToolbarGroup(toolbarGroup));
        }
      }
    }

    // find first visible toolbar component and hide it if it is a separator.
    Component firstVisibleComponent = null;
    for (Component toolbarComponent : toolbarGroups)
    {
      JToolBar toolbarGroup = (JToolBar) toolbarComponent;
      // Stops at the first group that produced a visible component. A visible group whose children
      // are all hidden yields nothing and the search moves on to the next group.
      if (firstVisibleComponent != null)
      {
        break;
      }
      if (toolbarGroup.isVisible())
      {
        for (int j = 0; j < toolbarGroup.getComponentCount(); j++)
        {
          if (toolbarGroup.getComponent(j).isVisible())
          {
            firstVisibleComponent = toolbarGroup.getComponent(j);
            break;
          }
        }
      }
    }
    // Example: with the first group hidden, the second group's leading separator becomes the first
    // visible component and is hidden, so the toolbar does not start with a divider.
    if (firstVisibleComponent instanceof JToolBar.Separator)
    {
      firstVisibleComponent.setVisible(false);
    }
  }

  /**
   * Returns true when no child other than a separator is visible; a group with no children at all
   * also counts as hidden.
   */
  private boolean isHiddenToolbarGroup(JToolBar toolbarGroup)
  {
    for (int i = 0; i < toolbarGroup.getComponentCount(); i++)
    {
      Component separatorOrButton = toolbarGroup.getComponent(i);
      // a visible button means the group is not hidden
      if (!(toolbarGroup.getComponent(i) instanceof JToolBar.Separator) && separatorOrButton.isVisible())
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public void setPropertiesManager(PropertiesManager propertiesManager)
  {
    super.setPropertiesManager(propertiesManager);
    // Kept here as well so the media size helpers can read and write the print keys directly.
    fPropertiesManager = propertiesManager;
  }

  /**
   * Reads the stored width, height and unit and asks MediaSize for the standard media name that
   * matches them best. Example: width 210, height 297 and unit 1000, as written for ISO A4, lead
   * back to ISO A4. fPropertiesManager must be set, or this throws NullPointerException.
   */
  public MediaSizeName getCurrentPrinterProperties()
  {
    float printMediaWidth = fPropertiesManager.getFloat("document.print.mediaSize.width");
    float printMediaHeight = fPropertiesManager.getFloat("document.print.mediaSize.height");
    int printMediaUnit = fPropertiesManager.getInt("document.print.mediaSize.unit");
    return MediaSize.findMedia(printMediaWidth, printMediaHeight, printMediaUnit);
  }

  @Override
  public void print(boolean withDialog)
  {
    // Clears any print helper held by the view model before the base print runs.
    getViewModel().setPrintHelper(null);
    super.print(withDialog);
  }

  /**
   * Stores the given size only if the default print service supports it; otherwise ISO A4 is
   * stored instead. The flavor and attribute set passed to the support check are both null.
   */
  public void setDefaultMediaSize(MediaSizeName sizeName)
  {
    // test if sizeName supported
    PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
    // With no default print service nothing is stored, and a size saved earlier stays as it was.
    if (printService != null)
    { // if no default printer installed printService is null
      boolean isPaperSizeSupportedByPrinter = printService.isAttributeValueSupported(sizeName, null, null);
      if (isPaperSizeSupportedByPrinter)
      {
        setDefaultSizeNameToProperties(sizeName);
      }
      else
      {
        setDefaultSizeNameToProperties(MediaSizeName.ISO_A4);
      }
    }
  }

  private void setDefaultSizeNameToProperties(MediaSizeName paper)
  {
    // create a default properties manager if none was set
    if (fPropertiesManager == null)
    {
      // getBundle throws MissingResourceException if this bundle is missing from the classpath.
      ResourceBundle messageBundle = ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle");
      Properties properties = new Properties();
      properties.setProperty("application.showLocalStorageDialogs", Boolean.FALSE.toString());
      // The new manager is built from system properties plus a local set that turns off local
      // storage dialogs, and it goes through setPropertiesManager so the base controller and the
      // field both receive it.
      setPropertiesManager(new PropertiesManager(System.getProperties(), properties, messageBundle));
    }

    MediaSize mediaSize = MediaSize.getMediaSizeForName(paper);
    // units of 1/1000 mm (MediaSize.MM)
    fPropertiesManager.setInt("document.print.mediaSize.unit", 1000);
    // getX and getY return the size divided by the unit. ISO A4 is 210 by 297 millimetres, so with
    // unit 1000 the stored width is 210.0 and the height 297.0, the same values
    // getCurrentPrinterProperties reads back.
    float printMediaWidth = mediaSize.getX(1000);
    fPropertiesManager.setFloat("document.print.mediaSize.width", printMediaWidth);
    float printMediaHeight = mediaSize.getY(1000);
    fPropertiesManager.setFloat("document.print.mediaSize.height", printMediaHeight);
  }

}
