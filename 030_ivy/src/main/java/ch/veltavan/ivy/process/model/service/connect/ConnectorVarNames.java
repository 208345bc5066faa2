/*
 * Fills in missing connector variable names on a gateway's sequence flows. Incoming flows get a
 * target variable name and outgoing flows get a source variable name, each built from the
 * direction's prefix. updateIn and updateOut choose the getter, setter, prefix and flow list, and
 * updateNames does the naming.
 */
package ch.veltavan.ivy.process.model.service.connect;

import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;

public class ConnectorVarNames {

  private final Gateway element;

  public ConnectorVarNames(Gateway element) {
    this.element = element;
  }

  public void updateIn() {
    updateConnectorVars(true);
  }

  public void updateOut() {
    updateConnectorVars(false);
  }

  @SuppressWarnings("unchecked")
  private void updateConnectorVars(boolean in) {
    Function<SequenceFlow, String> read = in ? SequenceFlow::getTargetVariableName : SequenceFlow::getSourceVariableName;
    BiConsumer<SequenceFlow, String> write = in ? (f, n) -> f.setTargetVariableName(n) : (f, n) -> f.setSourceVariableName(n);
    String prefix = in ? IvyScriptProcessVariables.IN.getVariableName() : IvyScriptProcessVariables.OUT.getVariableName();
    List<SequenceFlow> arcs = in ? element.getIncoming() : element.getOutgoing();
    updateNames(read, write, prefix, arcs);
  }

  private static void updateNames(Function<SequenceFlow, String> read, BiConsumer<SequenceFlow, String> write,
          String prefix, List<SequenceFlow> arcs) {
    int idx = 0;
    // All names are read first, so a default is checked against the names of every arc, including
    // arcs later in the list.
    String[] names = arcs.stream().map(read).toArray(String[]::new);
    for (SequenceFlow arc : arcs) {
      // Only an empty string counts as unnamed; arcs that already have a name are left unchanged.
      if (names[idx].length() == 0) {
        int i = 1;
        String def = prefix + i;
        // Tries prefix+1, prefix+2 and so on until a name is free. With prefix p and names ["p1",
        // "", "p2"], it tries p1 and p2, finds both taken, and picks p3.
        while (ArrayUtils.contains(names, def)) {
          i++; def = prefix + i;
        }
        // Storing the default back into names makes a later blank arc skip it, so two blanks never
        // get the same default.
        names[idx] = def;
        write.accept(arc, def);
      }

      idx++;
    }
  }
}
