/*
 * Binds the query's lot size and start index expressions to the limit editors. Each model reads
 * from and writes to the element's current DbQuery, validates through the parent's shared
 * validator, and is registered as a child of the parent's tab in the constructor. bindTo also
 * opens the limit expander only when at least one of the two values is not at its default.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryValidator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class DbLimitUiModel
{
  private final Database db;
  public final UiScriptEditorModel lotSize;
  public final UiScriptEditorModel startIndex;
  private final QueryTabUiModel parent;

  public DbLimitUiModel(QueryTabUiModel parent)
  {
    this.parent = parent;
    this.db = parent.configurator.getElement();
    this.lotSize = createLotSize();
    parent.getTab().addChild(lotSize);
    this.startIndex = createStartIndex();
    parent.getTab().addChild(startIndex);
  }

  public DbLimitUiModel bindTo(QueryTabComposite ui)
  {
    var binder = new IvySwtBinder();
    binder.bind(lotSize).to(ui.limits.size);
    binder.bind(startIndex).to(ui.limits.start);
    // custom binding
    ui.limitExpander.setExpanded(!isDefault());
    return this;
  }

  private UiScriptEditorModel createLotSize()
  {
    Supplier<IvyScriptExpression> get = ()-> db.getQuery().getLotSize();
    // The setter calls db.getQuery() again at write time, so the new lot size is applied to the
    // current query rather than to one read earlier.
    Consumer<IvyScriptExpression> set = (size)-> db.setQuery(db.getQuery().setLotSize(size));
    Supplier<ValidationState> validate = ()-> parent.validator.validateWith(DatabaseQueryValidator::validateLotSize);
    return new IvyUiModelFactory().scriptExpressionEditor(get, set, parent.configurator.script)
            .withDefaultValue(String.valueOf(Integer.MAX_VALUE))
            .withValidator(validate);
  }

  private UiScriptEditorModel createStartIndex()
  {
    Supplier<IvyScriptExpression> get = ()-> db.getQuery().getStartIndex();
    Consumer<IvyScriptExpression> set = (index)-> db.setQuery(db.getQuery().setStartIndex(index));
    Supplier<ValidationState> validate = ()-> parent.validator.validateWith(DatabaseQueryValidator::validateStartIndex);
    return new IvyUiModelFactory().scriptExpressionEditor(get, set, parent.configurator.script)
            .withDefaultValue(String.valueOf(0))
            .withValidator(validate);
  }

  /**
   * Returns true only when both models report default; if lotSize is not default, the result is
   * false even when startIndex is.
   */
  private boolean isDefault()
  {
    if (lotSize.isDefault() && startIndex.isDefault())
    {
      return true;
    }
    return false;
  }

}
