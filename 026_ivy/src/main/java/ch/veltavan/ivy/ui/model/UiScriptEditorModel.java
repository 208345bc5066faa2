/*
 * String value model for a script editor with an empty default. The script model is only stored
 * for the view to fetch, and the script accessors and withDefaultScript just rename the inherited
 * value methods.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ui.model.UiValueWidgetModel;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class UiScriptEditorModel extends UiValueWidgetModel<UiScriptEditorModel, String> {

  private IvyScriptInscriptionModel scriptModel;

  public UiScriptEditorModel(Supplier<String> supplier, Consumer<String> consumer, IvyScriptInscriptionModel scriptModel) {
    super(supplier, consumer, "");
    this.scriptModel = scriptModel;
  }

  public void setScript(String script) {
    setValue(script);
  }

  public String getScript() {
    return getValue();
  }

  public IvyScriptInscriptionModel getScriptModel() {
    return scriptModel;
  }

  public UiScriptEditorModel withDefaultScript(String defaultScript) {
    return withDefaultValue(defaultScript);
  }
}
