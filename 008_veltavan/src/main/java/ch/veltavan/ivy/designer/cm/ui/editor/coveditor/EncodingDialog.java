/*
 * Asks the user to pick a character encoding for a file whose encoding could not be detected. The
 * static open method builds the dialog, shows it, and on OK maps the chosen entry to a charset
 * name, turning the "Platform Encoding" entry into the platform's actual encoding; cancelling or
 * closing the window gives null. createDialogArea fills a read-only combo from a list that is
 * built once and cached, and preselects the canonical platform encoding when it can be resolved.
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import ch.veltavan.ivy.designer.cm.ui.awt.editor.FileEncoderDecoder;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EncodingDialog extends Dialog
{
  /**
   * Built lazily on first use and then shared by every dialog instance.
   */
  private static String[] supportedEncodings = null;
  private static final String PLATFORM_ENCODING = "Platform Encoding";
  private final String title;
  private final String message;
  private String selectedEncoding;

  private Combo combo;
  
  /**
   * Create the dialog.
   */
  protected EncodingDialog(Shell parentShell, String title, String message)
  {
    super(parentShell);
    this.title = title;
    this.message = message;
  }

  /**
   * Create contents of the dialog.
   * 
   * @param parent
   */
  @Override
  protected Control createDialogArea(Composite parent)
  {
    String[] encodings = this.getSupportedEncodings();

    // If resolving fails, this label stays preselected, and it is the first combo entry.
    String preselectedEncoding = PLATFORM_ENCODING;
    try
    {
      String suggestion = FileEncoderDecoder.platformEncoding();
      // The canonical name matters because entries are matched with equals against
      // Charset.availableCharsets() keys, so an alias would match nothing and leave index 0
      // selected.
      preselectedEncoding = FileEncoderDecoder.getCanonicalEncodingFor(suggestion);
    }
    catch (UnsupportedEncodingException ex)
    {
      // Use PLATFORM_ENCODING as fallback if anything's wrong
    }
    
    Composite composite = (Composite) super.createDialogArea(parent);
    GridLayout layout = new GridLayout(1, false);
    layout.marginTop = 10;
    layout.verticalSpacing = 10;
    composite.setLayout(layout);
    
    Label messageLabel = new Label(composite, SWT.WRAP);
    GridData data = new GridData();
    data.widthHint = 400;
    messageLabel.setText(this.message);
    messageLabel.setLayoutData(data);
    
    this.combo = new Combo(composite, SWT.READ_ONLY);
    // Index 0 is the "Platform Encoding" entry, used when no entry equals the preselected name.
    int preselectionIndex = 0;
    for (int i = 0; i < encodings.length; i++)
    {
      if (encodings[i].equals(preselectedEncoding))
      {
        preselectionIndex = i;
      }
      
      this.combo.add(encodings[i]);
    }
    this.combo.select(preselectionIndex);
    this.combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    this.getShell().setText(this.title);
    return composite;
  }

  @Override
  protected void okPressed()
  {
    // The selection is read here, before super.okPressed closes the dialog and its widgets are
    // disposed.
    this.selectedEncoding = this.combo.getItem(this.combo.getSelectionIndex());
    super.okPressed();
  }
  
  @Override
  protected void cancelPressed()
  {
    // Clearing the selection on cancel makes getSelectedEncoding give null.
    this.selectedEncoding = null;
    super.cancelPressed();
  }
  
  private String[] getSupportedEncodings()
  {
    if (supportedEncodings == null)
    {
      ArrayList<String> encodings = new ArrayList<>();
      encodings.add(PLATFORM_ENCODING);
      encodings.addAll(Charset.availableCharsets().keySet());
      // The platform entry comes first, followed by the charset names in the sorted order of the
      // available charsets map.
      supportedEncodings = encodings.toArray(i -> new String[i]);
    }
    
    return supportedEncodings;
  }
  
  private String getSelectedEncoding()
  {
    // Replaces the platform label with the real platform encoding name; other names pass through
    // unchanged, and null stays null.
    return PLATFORM_ENCODING.equals(this.selectedEncoding) ? FileEncoderDecoder.platformEncoding() : this.selectedEncoding;
  }

  /**
   * Opens an &quot;EncodingDialog&quot; and returns the selected encoding name or <code>null</code> if nothing was selected,
   * e.g. when the dialog was canceled.
   * 
   * @param parentShell the shell which should be used as parent
   * @param filePath the path to the content file
   * @return the selected encoding or <code>null</code>
   */
  public static String open(Shell parentShell, String filePath)
  {
    EncodingDialog dialog = new EncodingDialog(parentShell,
            "Select encoding for file import",
            "The encoding of the file '"  + filePath + "' could not be determined automatically. Please select an encoding from the list below.");
    int result = dialog.open();

    // Only OK yields a name; cancelling or closing the window returns null.
    if (result == Window.OK)
    {
      return dialog.getSelectedEncoding();
    }
    
    return null;
  }
}
