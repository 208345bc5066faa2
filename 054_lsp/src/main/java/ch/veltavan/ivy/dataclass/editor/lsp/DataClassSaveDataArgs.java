/*
 * Save request for a data class: the edited model plus the inherited context and direct-save flag.
 */
package ch.veltavan.ivy.dataclass.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.SaveDataArgs;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;

public class DataClassSaveDataArgs extends SaveDataArgs<DataClassEditorDataContext> {

  private final DataClassModel data;

  /**
   * Defaults to no direct save, so the server builds and returns the new file content instead of
   * calling save.
   */
  public DataClassSaveDataArgs(DataClassEditorDataContext context, DataClassModel data) {
    this(context, data, false);
  }

  public DataClassSaveDataArgs(DataClassEditorDataContext context, DataClassModel data, boolean directSave) {
    super(context, directSave);
    this.data = data;
  }

  public DataClassModel getData() {
    return data;
  }
}
