/*
 * Builds type information for a list of type names. Each name is resolved through the IvyScript
 * class repository of the current process model version's project, and the resulting classes are
 * handed to VariableInfo.createTypeInfoOf.
 */
package ch.veltavan.ivy.inscription.lsp.meta.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.lsp.meta.Variable;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VariableInfoHelper {

  public static Map<String, List<Variable>> createTypeInfo(List<String> plainTypes) {
    // The project comes from IProcessModelVersion.current(), so the result depends on that ambient
    // version rather than on any argument.
    IIvyScriptClassRepository repo = IProjectDataClassManager.of(IProcessModelVersion.current().project())
      .getIvyScriptEngine()
      .getClassRepository();
    var types = new ArrayList<IIvyClass<?>>();
    for (var type : plainTypes) {
      types.add(repo.getIvyClassForName(type));
    }
    return VariableInfo.createTypeInfoOf(types);
  }
}
