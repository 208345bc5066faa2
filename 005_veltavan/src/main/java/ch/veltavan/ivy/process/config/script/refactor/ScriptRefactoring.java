/*
 * Refactoring hooks for types, scripts and mapping left sides; every default returns its input
 * unchanged, so implementations override only what they alter.
 */
package ch.veltavan.ivy.process.config.script.refactor;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

public interface ScriptRefactoring {

  default QualifiedType refactorType(QualifiedType type) {
    return type;
  }

  default String refactorScript(String script, IvyScriptInscriptionModel scriptModel) {
    return script;
  }

  default String refactorLeftSideOfMapping(String leftSide, IvyScriptInscriptionModel scriptModel) {
    return leftSide;
  }
}
