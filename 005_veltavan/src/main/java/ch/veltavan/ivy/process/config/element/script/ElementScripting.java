/*
 * Lets a process element expose its script models by JSON path and the variables they offer; the
 * defaults return nothing, for elements without scripts.
 */
package ch.veltavan.ivy.process.config.element.script;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.lsp.common.validation.JsonPath;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;
import java.util.Optional;

public interface ElementScripting {

  default Optional<IvyScriptInscriptionModel> findModelFor(JsonPath jsonPath) {
    return Optional.empty();
  }

  default List<Variable> allVariables() {
    return List.of();
  }
}
