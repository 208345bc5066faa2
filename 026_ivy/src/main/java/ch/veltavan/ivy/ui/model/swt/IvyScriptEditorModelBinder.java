/*
 * Keeps a script editor widget and a UiScriptEditorModel in step in both directions. The inner
 * binder pushes the model's script context and text into the editor. Every document change writes
 * the whole editor text back into the model.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.swt.adapters.DocumentListenerAdapter;
import ch.veltavan.ui.model.swt.SwtModelBinder;
import ch.veltavan.ui.model.swt.SwtValueControlBinder;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.swt.widgets.Control;

public class IvyScriptEditorModelBinder extends SwtModelBinder<UiScriptEditorModel> {

  public IvyScriptEditorModelBinder(UiScriptEditorModel model) {
    super(model);
  }

  public IvyScriptEditorBinder to(IvyScriptEditor script) {
    return new IvyScriptEditorBinder(model).to(script);
  }

  public class IvyScriptEditorBinder extends SwtValueControlBinder<IvyScriptEditorBinder, UiScriptEditorModel, Control> {

    private IvyScriptEditor editor;

    public IvyScriptEditorBinder(UiScriptEditorModel model) {
      super(model);
    }

    public IvyScriptEditorBinder to(IvyScriptEditor script) {
      // editor must be stored before valueChanged runs, in case that call refreshes the UI through
      // updateUiFromModel, which reads editor. The document listener is added last, so the initial
      // fill is not reported back as a UI edit.
      super.to(script.getControl());
      this.editor = script;
      valueChanged();
      script.addDocumentListener(new DocumentListenerAdapter() {
        @Override
        public void documentChanged(DocumentEvent event) {
          uiChanged(event);
        }
      });
      return this;
    }

    @Override
    public void updateUiFromModel() {
      // The project, return type and variables are copied before the text is set, so the editor
      // gets the new script together with its matching context.
      IvyScriptEditorModelSynchronizer.synchronizeForCodeEditor(editor.getScriptModel(), model.getScriptModel());
      editor.setText(model.getScript());
    }

    private void uiChanged(DocumentEvent event) {
      updateModelFromUi(() -> model.setScript(event.getDocument().get()));
    }

  }
}
