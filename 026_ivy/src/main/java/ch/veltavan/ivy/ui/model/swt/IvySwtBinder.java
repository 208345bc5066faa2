/*
 * Extends the generic SwtBinder with bind overloads for the application's UI models. Each overload
 * wraps the given model in the binder type that attaches it to the matching widget.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ivy.ui.model.UiMappingTableModel;
import ch.veltavan.ivy.ui.model.UiMappingTreeTableModel;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ivy.ui.model.UiStyledTextModel;
import ch.veltavan.ivy.ui.model.UiTagsModel;
import ch.veltavan.swt.table.Row;
import ch.veltavan.ui.model.swt.SwtBinder;

public class IvySwtBinder extends SwtBinder {

  /**
   * The overload is picked by the argument's compile-time type, so the declared type of the model
   * decides which binder comes back. The caller then attaches that binder with to(...), as
   * MappingCodeModelBinder does.
   */
  public <T> TableModelBinder<T> bind(UiScriptableTableModel<T> model) {
    return new TableModelBinder<>(model);
  }

  public IvyScriptEditorModelBinder bind(UiScriptEditorModel model) {
    return new IvyScriptEditorModelBinder(model);
  }

  public SwtStyledTextModelBinder bind(UiStyledTextModel model) {
    return new SwtStyledTextModelBinder(model);
  }

  public MappingTableCompositeBinder bind(UiMappingTableModel<Row> model) {
    return new MappingTableCompositeBinder(model);
  }

  public MappingTreeTableModelBinder bind(UiMappingTreeTableModel model) {
    return new MappingTreeTableModelBinder(model);
  }

  public MappingCodeModelBinder bind(UiMappingCodeModel model) {
    return new MappingCodeModelBinder(model);
  }

  public TagsModelBinder bind(UiTagsModel model) {
    return new TagsModelBinder(model);
  }

}
