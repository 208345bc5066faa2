/*
 * Renders each mapping as the statement "left=right;" on its own line, in the iteration order of
 * the Mappings. For example, left out.name and right in.name give out.name=in.name;. Empty
 * mappings produce an empty script.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

class MappingsConverter {

  static IvyScriptCode toExecutableScript(Mappings mappings) {
    var scriptBuilder = new IvyScriptCodeBuilder();

    for (Mapping mapping : mappings) {
      scriptBuilder.append(mapping.getLeftSide() + "=" + mapping.getRightSide() + ";");
    }

    return scriptBuilder.toScript();
  }
}
