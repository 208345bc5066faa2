/*
 * Shows a progress form while override content is built, then swaps in the OverrideEditorComposite
 * that displays it. A StackLayout holds both children and shows one at a time through topControl.
 * setInput does the build on a new background thread and posts the UI changes before and after it
 * with asyncExec.
 */
package ch.veltavan.ivy.designer.override.ui.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class OverrideEditorWrapperComposite extends Composite
{
  private static final Logger LOGGER = Logger.getClassLogger(OverrideEditorWrapperComposite.class);
  private StackLayout fStack;
  private Form fProgressComposite;
  private ProgressIndicator fProgress;
  /**
   * Created once in initialize and reused for every setInput call; only its input changes.
   */
  public OverrideEditorComposite fEditorComposite;

  /**
   * Create the composite.
   *

   * @param parent
   * @param style
   * @param overrideEditor
   */
  public OverrideEditorWrapperComposite(Composite parent, int style,
          OverrideEditor overrideEditor)
  {
    super(parent, style);
    this.initialize(overrideEditor);
  }

  private void initialize(OverrideEditor overrideEditor)
  {

    this.fStack = new StackLayout();
    this.setLayout(this.fStack);

    FormToolkit toolkit = new FormToolkit(this.getDisplay());
    GridLayout layout = new GridLayout(1, true);
    Form progressForm = toolkit.createForm(this);
    this.fProgressComposite = progressForm;
    progressForm.setText("Override Definitions");
    progressForm.getBody().setLayout(layout);
    Label label = toolkit.createLabel(progressForm.getBody(),
            "Please wait, collecting override data...");
    label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    this.fProgress = new ProgressIndicator(progressForm.getBody());
    toolkit.adapt(this.fProgress);
    this.fProgress.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

    this.fEditorComposite = new OverrideEditorComposite(this, SWT.NONE, overrideEditor);

    // The progress form is shown until the first setInput finishes loading.
    this.fStack.topControl = this.fProgressComposite;
    this.layout();

    // The toolkit used for the progress form is released when this composite is disposed.
    this.addDisposeListener((e) -> toolkit.dispose());
  }

  public void setInput(final IOverrideDefinitions dataModel)
  {
    // Each call starts its own thread, so building the content never blocks the UI thread.
    Thread thread = new Thread() {
      @Override
      public void run()
      {
        SwtRunnable startAnim = new SwtRunnable() {
          @Override
          public void run()
          {
            // Switches back to the progress form, so content that is loaded again also shows the
            // waiting state.
            OverrideEditorWrapperComposite.this.fStack.topControl= OverrideEditorWrapperComposite.this.fProgressComposite;
            OverrideEditorWrapperComposite.this.layout();
            OverrideEditorWrapperComposite.this.fProgress.beginAnimatedTask();
          }
        };
        startAnim.asyncExec();
        
        OverrideEditor.OverrideEditorContent content;
        try
        {
          // Builds the content through Sudo.call. If that fails, the error is logged and null is
          // handed to the editor composite, which then shows the editor with a null input.
          content = Sudo.call(() -> new OverrideEditor.OverrideEditorContent(dataModel));
        }
        catch (Exception ex)
        {
          LOGGER.error("Could not get override content.", ex);
          content = null;
        }
        final OverrideEditor.OverrideEditorContent input = content;
        
        SwtRunnable endAnim = new SwtRunnable() {
          @Override
          public void run()
          {
            OverrideEditorWrapperComposite.this.fEditorComposite.setInput(input);
            OverrideEditorWrapperComposite.this.fProgress.done();
            // The editor composite is shown only after it has received its input and the animation
            // has stopped.
            OverrideEditorWrapperComposite.this.fStack.topControl = OverrideEditorWrapperComposite.this.fEditorComposite;
            OverrideEditorWrapperComposite.this.layout();
          }
        };
        endAnim.asyncExec();
      }
    };
    thread.start();
  }
}
