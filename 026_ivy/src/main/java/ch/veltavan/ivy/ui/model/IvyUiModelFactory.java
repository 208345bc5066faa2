/*
 * Creates the ivy-specific UI models. Each method wraps a supplier/consumer pair into one model.
 * The expression variants adapt typed values to raw strings so that every script editor works on
 * plain String values.
 */
package ch.veltavan.ivy.ui.model;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.model.value.style.text.StyledText;
import ch.veltavan.ui.model.UiModelFactory;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Specific {@link UiModelFactory} for ivy to support
 * meta models from ivy.
 */
public class IvyUiModelFactory extends UiModelFactory {

  public UiScriptEditorModel scriptEditor(Supplier<String> supplier, Consumer<String> consumer,
          IvyScriptInscriptionModel scriptModel) {
    return new UiScriptEditorModel(supplier, consumer, scriptModel);
  }

  public UiScriptEditorModel scriptExpressionEditor(Supplier<IvyScriptExpression> supplier,
          Consumer<IvyScriptExpression> consumer, IvyScriptInscriptionModel scriptModel) {
    // Reads the raw text of the supplied expression. Each edited string is wrapped in a new
    // IvyScriptExpression before it is passed on. The supplier's value is dereferenced on every
    // read.
    return new UiScriptEditorModel(() -> supplier.get().getRawExpression(),
            rawScript -> consumer.accept(new IvyScriptExpression(rawScript)), scriptModel);
  }

  public UiScriptEditorModel macroEditor(Supplier<String> supplier, Consumer<String> consumer,
          IvyScriptInscriptionModel scriptModel) {
    // The lambdas forward the string unchanged, so this behaves like scriptEditor.
    return new UiScriptEditorModel(() -> supplier.get(),
            rawScript -> consumer.accept(rawScript), scriptModel);
  }

  public UiScriptEditorModel macroExpressionEditor(Supplier<MacroExpression> supplier,
          Consumer<MacroExpression> consumer, IvyScriptInscriptionModel scriptModel) {
    // Same adaptation as scriptExpressionEditor, using the raw macro text and a new
    // MacroExpression per edit.
    return new UiScriptEditorModel(() -> supplier.get().getRawMacro(),
            rawScript -> consumer.accept(new MacroExpression(rawScript)), scriptModel);
  }

  public <T> UiScriptableTableModel<T> scriptableTable(Supplier<List<T>> supplier, Consumer<List<T>> consumer,
          IvyScriptInscriptionModel scriptModel) {
    return new UiScriptableTableModel<T>(supplier, consumer, scriptModel);
  }

  public <T> UiMappingTableModel<T> mappingTable(Supplier<List<T>> supplier, Consumer<List<T>> consumer,
          IvyScriptInscriptionModel scriptModel) {
    return new UiMappingTableModel<T>(supplier, consumer, scriptModel);
  }

  /**
   * The resulting model defaults to an empty Mappings and offers its own filter and checkbox
   * models.
   */
  public UiMappingTreeTableModel mappingTreeTable(Supplier<Mappings> supplier, Consumer<Mappings> consumer,
          IvyScriptInscriptionModel scriptModel) {
    return new UiMappingTreeTableModel(supplier, consumer, scriptModel);
  }

  /**
   * Combines a mapping tree table and a code editor over one MappingCode value.
   */
  public UiMappingCodeModel mappingCode(Supplier<MappingCode> supplier, Consumer<MappingCode> consumer,
          IvyScriptInscriptionModel scriptModel) {
    return new UiMappingCodeModel(supplier, consumer, scriptModel);
  }

  public UiStyledTextModel styledText(Supplier<StyledText> supplier, Consumer<StyledText> consumer) {
    return new UiStyledTextModel(supplier, consumer);
  }

  /**
   * The predefined tags supplier is queried anew on each getPredefinedTags call rather than
   * captured once.
   */
  public UiTagsModel tags(Supplier<Tags> supplier, Consumer<Tags> consumer, Supplier<Tags> predefinedTagsSupplier) {
    return new UiTagsModel(supplier, consumer, predefinedTagsSupplier);
  }

}
