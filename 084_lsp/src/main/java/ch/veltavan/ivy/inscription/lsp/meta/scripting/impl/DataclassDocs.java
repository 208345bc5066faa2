/*
 * ApiDocService provider that answers with the class comment of the project data class whose name
 * matches the requested type.
 */
package ch.veltavan.ivy.inscription.lsp.meta.scripting.impl;

import ch.veltavan.ivy.inscription.lsp.meta.scripting.ApiDocService;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class DataclassDocs implements ApiDocService {

  @Override
  public String resolve(ApiDocService.ProjectDocItem item) {
    // Returning null rather than an empty string lets ApiDocServices move on to the next provider.
    if (item == null || StringUtils.isBlank(item.type())) {
      return null;
    }
    var repo = IProjectDataClassManager.of(item.project());
    var dataClass = Optional.ofNullable(repo.findDataClass(item.type()));
    return dataClass
        .map(IDataClass::getClassComment)
        .orElse(null);
  }
}
