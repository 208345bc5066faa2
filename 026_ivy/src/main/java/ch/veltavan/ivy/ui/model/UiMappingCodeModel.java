/*
 * Holds a MappingCode and exposes two child editors: one for its mappings and one for its code.
 * Each child reads its part from the current value and writes back by storing the result of the
 * matching setter through setValue. Both children depend on this model, so replacing the whole
 * value refreshes them. Validation is routed to the mapping tree table.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ui.model.UiValueWidgetModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class UiMappingCodeModel extends UiValueWidgetModel<UiMappingCodeModel, MappingCode> {

  private final UiMappingTreeTableModel mappingTreeTableModel;
  private final UiScriptEditorModel scriptEditorModel;


  public UiMappingCodeModel(Supplier<MappingCode> supplier, Consumer<MappingCode> consumer,
          IvyScriptInscriptionModel scriptModel) {
    super(supplier, consumer, new MappingCode());
    mappingTreeTableModel = createMappingModel(scriptModel);
    scriptEditorModel = createScriptModel(scriptModel);
  }

  private UiMappingTreeTableModel createMappingModel(IvyScriptInscriptionModel scriptModel) {
    // Whatever setMappings returns becomes the new value of this model.
    return new UiMappingTreeTableModel(() -> getValue().getMappings(),
            mappings -> setValue(getValue().setMappings(mappings)), scriptModel).dependsOnValueOf(this);
  }

  private UiScriptEditorModel createScriptModel(IvyScriptInscriptionModel scriptModel) {
    // Same write-back pattern as the mapping model, using the code part.
    return new UiScriptEditorModel(() -> getValue().getCode(),
            code -> setValue(getValue().setCode(code)), scriptModel).dependsOnValueOf(this);
  }

  /**
   * A public entry point for the inherited validate call.
   */
  public void runValidation() {
    validate();
  }

  public UiMappingTreeTableModel getMappingTreeTableModel() {
    return mappingTreeTableModel;
  }

  public UiScriptEditorModel getScriptEditorModel() {
    return scriptEditorModel;
  }

  @Override
  public UiMappingCodeModel withValidator(Supplier<ValidationState> validator) {
    // The validator goes to the mapping tree table, which in turn hands it to its own tree table.
    // It is not registered on this model.
    mappingTreeTableModel.withValidator(validator);
    return this;
  }

  public ValidationState getValidationState() {
    return mappingTreeTableModel.getValidationState();
  }

  @Override
  public UiMappingCodeModel withDefaultValue(MappingCode defaultValue) {
    return super.withDefaultValue(defaultValue);
  }

}
