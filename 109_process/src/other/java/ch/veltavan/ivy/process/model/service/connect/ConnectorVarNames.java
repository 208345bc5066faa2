package ch.veltavan.ivy.process.model.service.connect;

import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Uniquely identify internal connector variables.
 * 
 * <p>
 * Incoming or outgoing connectors of a gateway without a variable name get a unique default
 * name: <em>in1, in2, ...</em> or <em>out1, out2, ...</em>.
 */
public class ConnectorVarNames {
  public static final String IN = "in";
  public static final String OUT = "out";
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

  private void updateConnectorVars(boolean in) {
    Function<SequenceFlow, String> read = in ? SequenceFlow::getTargetVariableName
            : SequenceFlow::getSourceVariableName;
    BiConsumer<SequenceFlow, String> write = in ? SequenceFlow::setTargetVariableName
            : SequenceFlow::setSourceVariableName;
    String prefix = (in) ? IN : OUT;
    List<SequenceFlow> arcs = (in) ? element.getIncoming() : element.getOutgoing();
    updateNames(read, write, prefix, arcs);
  }

  private static void updateNames(Function<SequenceFlow, String> read,
          BiConsumer<SequenceFlow, String> write, String prefix, List<SequenceFlow> arcs) {
    // All names are read first, so a default is checked against every arc, including later ones.
    // For example, "in1", "", "" becomes "in1", "in2", "in3".
    int idx = 0;
    String[] names = arcs.stream().map(read).toArray(String[]::new);
    for (SequenceFlow arc : arcs) {
      // Only empty names get a default, and the read value must not be null.
      if (names[idx].length() == 0) {
        int i = 1;
        String def = prefix + i;
        while (ArrayUtils.contains(names, def)) {
          def = prefix + ++i;
        }
        names[idx] = def;
        // Only arcs that had no name are written back.
        write.accept(arc, def);
      }
      idx++;
    }
  }
}
