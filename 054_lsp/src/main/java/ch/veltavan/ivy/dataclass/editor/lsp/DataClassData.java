/*
 * Response to the editor's data request: the file context, the mapped data class model and its
 * persistable flag, plus one fixed help link, all exposed through getters for serialization.
 */
package ch.veltavan.ivy.dataclass.editor.lsp;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.lsp.common.protocol.FileData;
import ch.veltavan.ivy.lsp.common.protocol.HelpUrlAware;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;

public class DataClassData extends FileData<DataClassEditorDataContext>
    implements HelpUrlAware {
  /**
   * Built once at class load from the designer guide base URL, so every instance reports the same
   * link.
   */
  private static final String HELP_URL =
      Advisor.instance().designerGuideUrl() + "data-modeling/data-classes/data-classes.html#data-class-editor";

  /**
   * Returned when the requested data class cannot be resolved; it pairs the empty context with an
   * empty model and persistable set to true.
   */
  public static final DataClassData UNDEFINED =
      new DataClassData(DataClassEditorDataContext.UNDEFINED, new DataClassModel(), true);

  private final DataClassModel data;
  private final boolean isPersistable;
  private final String helpUrl = HELP_URL;

  public DataClassData(DataClassEditorDataContext context, DataClassModel data,
      boolean isPersistable) {
    super(context);
    this.data = data;
    this.isPersistable = isPersistable;
  }

  public DataClassModel getData() {
    return data;
  }

  public boolean getIsPersistable() {
    return isPersistable;
  }

  public String getHelpUrl() {
    return helpUrl;
  }

}
