/*
 * Supplies the "Code" tab for an error end element: one IvyScript editor in code-block mode, bound
 * to the script model of ErrorEndCodeUiModel. The UI model is created in the constructor. The
 * composite is built and bound only when createUiAndBindToModel is called.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.process.config.event.error.ErrorEndConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ErrorEndCodeTab extends AbstractUiModelSwtInscriptionTab<ErrorEndCodeUiModel> implements UiModelInscriptionTab {

  public ErrorEndCodeTab(ErrorEndConfigurator configurator) {
    super(new ErrorEndCodeUiModel(configurator));
  }

  @Override
  public String getTabName() {
    return "Code";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder) {
    ErrorEndCodeTabComposite ui = new ErrorEndCodeTabComposite(parent);
    // This binds the whole editor widget, not a text child, to the script model, which carries the
    // configurator's script context.
    binder.bind(model.script).to(ui.scriptEditor);
    return ui;
  }

  private static class ErrorEndCodeTabComposite extends Composite {

    private final IvyScriptEditor scriptEditor;

    ErrorEndCodeTabComposite(Composite parent) {
      super(parent, SWT.NONE);
      // A single column, so the script editor is the tab's only widget.
      setLayout(new GridLayout(1, false));
      // Code-block mode makes the editor take a block of statements rather than a single
      // expression.
      scriptEditor = IvyScriptEditor.create(this)
              .modeCodeBlock()
              .toScriptEditor();
    }
  }

}
