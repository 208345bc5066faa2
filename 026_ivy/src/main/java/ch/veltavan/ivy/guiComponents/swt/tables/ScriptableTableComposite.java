/*
 * Extends the generic table with cells edited in the script editor, and all of them share one
 * script editor model that also drives expression validation. Subclasses pick one of four factory
 * methods, each pairing an editor mode with a script or macro editor type, and every editor is
 * wired into the table's keyboard cell navigation. An optional builder modifier is handed to each
 * editor created after it is set.
 */
package ch.veltavan.ivy.guiComponents.swt.tables;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder.EditorType;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorMacroModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IvyScriptEditorStandardModus;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog.IvyScriptCellEditor;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator.ValidatorConfiguration;
import ch.veltavan.ivy.ui.script.model.IvyScriptEditorModel;
import ch.veltavan.swt.editors.TraverseKeyListener;
import ch.veltavan.swt.table.Mutability;
import ch.veltavan.swt.table.TableComposite;
import ch.veltavan.validation.ValidationResult;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

public class ScriptableTableComposite<T> extends TableComposite<T>
{

  /**
   * Every cell editor this table creates and validateExpression share this model, so a change to
   * its engine, context or return type affects both.
   */
  private final IvyScriptEditorModel scriptModel = new IvyScriptEditorModel();
  private Consumer<IvyScriptEditorBuilder> cellEditorModifier;

  public ScriptableTableComposite(Composite parent, int style, Mutability dataMutability)
  {
    super(parent, style, dataMutability);
  }

  public ScriptableTableComposite(Composite parent, int style)
  {
    super(parent, style);
  }

  public IvyScriptEditorModel getScriptModel()
  {
    return scriptModel;
  }

  /**
   * After building the editor on the viewer's table, this installs the traverse key listener on
   * the editor's text widget with the cell navigator and registers the editor's content-assist
   * popup check with the table.
   */
  protected final IvyScriptCellEditor createScriptEditor(IIvyScriptEditorModus editorModus, EditorType editorType)
  {
    final IvyScriptCellEditor expressionEditor =
            new IvyScriptCellEditor(scriptModel, editorModus, editorType)
            .withCellEditorModifier(cellEditorModifier)
            .withBlockedReturnKey()
            .toEditor(viewer.getTable());

    TraverseKeyListener.install(expressionEditor.getEditor().getSourceViewer().getTextWidget(), cellNavigator);
    registerEditorPopupIsOpenFunction(expressionEditor.getEditor()::isContentAssistantPopUpVisible);
    return expressionEditor;
  }

  protected IvyScriptCellEditor createExpressionHtmlEditor()
  {
    return createScriptEditor(IvyScriptEditorStandardModus.EXPRESSION_HTML, EditorType.SCRIPT);
  }

  protected IvyScriptCellEditor createExpressionTextEditor()
  {
    return createScriptEditor(IvyScriptEditorStandardModus.EXPRESSION_TEXT, EditorType.SCRIPT);
  }

  protected IvyScriptCellEditor createMacroHtmlEditor()
  {
    return createScriptEditor(IvyScriptEditorMacroModus.HTML, EditorType.MACRO);
  }

  protected IvyScriptCellEditor createMacroTextEditor()
  {
    return createScriptEditor(IvyScriptEditorMacroModus.TEXT, EditorType.MACRO);
  }

  protected ValidationResult validateExpression(String value)
  {
    // A fresh validator is built on every call, so it uses the model's current return type, engine
    // and context rather than values captured earlier.
    var validator = createValidator(getScriptModel());
    return validator.validateValue(value);
  }

  private static IvyScriptValidator createValidator(IvyScriptEditorModel scriptModel)
  {
    var config = new ValidatorConfiguration();
    config.setRequiredType(scriptModel.getRequiredReturnType());
    var validator = new IvyScriptValidator(scriptModel.getEngine(), scriptModel.getContext(), config);
    return validator;
  }

  /**
   * The modifier is read only when an editor is created, so editors built before this call keep
   * the earlier modifier or none.
   */
  public void setScriptEditorModifier(Consumer<IvyScriptEditorBuilder> builderModifier)
  {
    this.cellEditorModifier = builderModifier;
  }

}
