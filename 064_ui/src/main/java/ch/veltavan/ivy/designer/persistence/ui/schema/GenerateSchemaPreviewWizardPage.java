/*
 * Second page of the schema-generation wizard. Each time it is shown, it runs a preview of the
 * generation in the wizard container and shows the resulting DDL, a stack trace, or a "nothing to
 * generate" message in a read-only text area; hiding the page clears that text. Validation reads
 * the exception that generation records in the shared GenerationConfig and the nothingToGenerate
 * flag, and it reports them only while the page is visible.
 */
package ch.veltavan.ivy.designer.persistence.ui.schema;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.persistence.ui.schema.GenerateSchemaWizard.GenerationConfig;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.swt.wizard.IvyWizardPage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class GenerateSchemaPreviewWizardPage extends IvyWizardPage
{
  private final GenerationConfig generationConfig;
  private Text ddlPreviewText;
  /**
   * Set by calculatePreview on success, and left unchanged when the preview throws.
   */
  private boolean nothingToGenerate = false;

  private static final String NOTHING_TO_GENERATE = "There is nothing to generate on the database.";

  /**
   * Tracks visibility so that errors from an earlier run are not reported while the page is
   * hidden.
   */
  private boolean isVisible = false;

  public GenerateSchemaPreviewWizardPage(String title, String description, GenerationConfig generationConfig)
  {
    super("generate schema preview page", title, description, OK_STATUS);
    this.generationConfig = generationConfig;
  }

  @Override
  public void setVisible(boolean visible)
  {
    isVisible = visible;
    if (visible)
    {
      try
      {
        // The runnable is forked and cancellable; calculatePreview catches all of its own
        // failures, so nothing useful is lost by ignoring these exceptions.
        getContainer().run(true, true, this::calculatePreview);
      }
      catch (InvocationTargetException | InterruptedException ex)
      {
        // Ignored
      }
    }
    else
    {
      // Clears the old preview so that a later visit never shows stale DDL before the new run
      // finishes.
      ddlPreviewText.setText("");
    }
    // The base class is told about visibility only after the preview run has completed.
    super.setVisible(visible);
  }

  private void calculatePreview(IProgressMonitor monitor)
  {
    String ddl = null;
    Throwable exception = null;
    try
    {
      ddl = GenerateSchemaWizard.previewGeneration(generationConfig, monitor);
    }
    catch (Throwable ex)
    {
      exception = ex;
    }

    String text;
    // On failure the stack trace becomes the preview text, and the error status comes from the
    // exception that generate records in the config.
    if (exception != null)
    {
      StringWriter exWriter = new StringWriter();
      exception.printStackTrace(new PrintWriter(exWriter));
      text = exWriter.toString();
    }
    else if (StringUtils.isBlank(ddl))
    {
      nothingToGenerate = true;
      text = NOTHING_TO_GENERATE;
    }
    else
    {
      nothingToGenerate = false;
      text = ddl;
    }

    SwtRunnable runnable = new SwtRunnable()
    {
      @Override
      public void run()
      {
        ddlPreviewText.setText(text);
      }
    };
    // SWT widgets may only be touched on the UI thread, and the forked runnable is not on it, so
    // the text update is handed over through syncExec.
    runnable.syncExec();
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);
    layout.numColumns = 1;

    ddlPreviewText = new Text(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
    ddlPreviewText.setLayoutData(new GridData(GridData.FILL_BOTH));

    setControl(container);
    parent.addHelpListener(e -> DesignerHelp.persistenceGenerateSchema());
  }

  /**
   * @see IvyWizardPage#validateInternal()
   */
  @Override
  protected Status validateInternal()
  {
    // Outside visibility this page always validates as OK.
    if (isVisible)
    {
      Exception ex = generationConfig.getException();
      if (ex != null)
      {
        // Exceptions without a message fall back to their simple class name, for example
        // "NullPointerException".
        String message = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName();
        return createStatus(IStatus.ERROR, message);
      }

      if (nothingToGenerate)
      {
        return createStatus(IStatus.INFO, NOTHING_TO_GENERATE);
      }
    }

    return OK_STATUS;
  }
}
