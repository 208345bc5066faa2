/*
 * Handles the "combineFields" function on the "/ivy-data-class-lsp" endpoint. It resolves the data
 * class behind the request and maps the payload's field names to that class's fields. It then runs
 * the combine refactoring dialog for those fields through SwtRunnable.execSync. Afterwards it
 * returns a model built from the class's current class info, or UNDEFINED data when no data class
 * can be resolved.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.dataclass.editor.lsp.DataClassData;
import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.ui.DataClassCombineRefactoringAction;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.lsp.common.function.FunctionContext;
import ch.veltavan.ivy.lsp.common.function.LspFunctionHandler;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassInfoMapper;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Opens the combine refactoring dialog
 */
@SuppressWarnings("restriction")
public class CombineFieldsFunction implements LspFunctionHandler<DataClassModel> {
  
  public record CombinePayload(List<String> fieldNames) {}

  private static final Logger LOGGER = Logger.getLogger(CombineFieldsFunction.class);

  @Override
  public String kindId() {
    return "combineFields";
  }

  @Override
  public DataClassModel run(FunctionContext action) {
    Optional<IDataClass> rdm = action.getRdm(IDataClass.class);
    // Without a resolvable data class, no dialog is opened and the UNDEFINED data is returned
    // instead of a model.
    if (rdm.isEmpty()) {
      return DataClassData.UNDEFINED.getData();
    }

    // The payload is cast to a list of field names; a null payload becomes an empty selection in
    // getSelectedFields.
    var fieldNames = (List<String>) action.payload();
    var selectedFields = getSelectedFields(fieldNames, rdm.get());

    // Any exception from finding the workbench site or running the dialog is caught and only
    // logged as a warning, so the caller still gets a model back.
    SwtRunnable.execSync(() -> {
      try {
        IWorkbenchPartSite swtSite = EclipseUiUtil.getActiveWorkbenchPartSite();
        var refactorAction = new DataClassCombineRefactoringAction(swtSite, selectedFields);
        refactorAction.run();
      } catch (Exception e) {
        LOGGER.warn("Couldn't combine");
      }
    });

    // The model is read from the class info of the same data class, so it reflects that class as
    // it stands after the dialog's run call returns.
    return IvyScriptClassInfoMapper.toDataClassModel(rdm.get().getClassInfo());
  }

  /**
   * Names without a matching field, where getField returns null, are dropped; payload order and
   * duplicates are kept. For example, ["a", "x"] on a class with only field a yields [a].
   */
  private List<IDataClassField> getSelectedFields(List<String> payload, IDataClass dataClass) {
    if (payload == null) {
      return List.of();
    }
    return payload.stream().map(dataClass::getField)
            .filter(Objects::nonNull).toList();
  }

  @Override
  public boolean canHandle(String endpoint) {
    return "/ivy-data-class-lsp".equals(endpoint);
  }

}
