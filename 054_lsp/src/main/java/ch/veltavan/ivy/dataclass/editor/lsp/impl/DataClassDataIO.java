/*
 * Converts between a resolved data class and the editor model: loading maps the class info to a
 * DataClassModel, while saving maps the model back, sets it on the data class, and either saves it
 * or returns the resulting file content.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.impl;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassData;
import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.lsp.common.protocol.EditorFileContent;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassInfoMapper;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;

public class DataClassDataIO {

  /**
   * An unresolved selection yields DataClassData.UNDEFINED rather than null.
   */
  public static DataClassData supplyData(DataClassSelection selection) {
    var optionalDataClass = selection.rdm();
    if (optionalDataClass.isEmpty()) {
      return DataClassData.UNDEFINED;
    }
    // Uses the selection's context, which may have app and pmv filled in from the resolved
    // version.
    DataClassEditorDataContext context = selection.context();
    IDataClass dataClass = optionalDataClass.get();
    DataClassModel dataClassModel = IvyScriptClassInfoMapper.toDataClassModel(dataClass.getClassInfo());
    return new DataClassData(context, dataClassModel, dataClass.isPersistable());
  }

  public static EditorFileContent supplySaveData(DataClassSelection selection, DataClassModel data,
      boolean directSave) {
    var optionalDataClass = selection.rdm();
    if (optionalDataClass.isEmpty()) {
      return EditorFileContent.EMPTY;
    }

    IDataClass dataClass = optionalDataClass.get();
    dataClass.setClassInfo(IvyScriptClassInfoMapper.toIvyScriptClassInfo(data));
    // A direct save writes the class and answers with empty content; otherwise save is not called
    // and content built from the updated class is returned.
    if (directSave) {
      dataClass.save();
      return EditorFileContent.EMPTY;
    }
    return EditorFileContent.of(dataClass);
  }
}
