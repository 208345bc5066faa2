/*
 * Reads and writes named CSS color variables that are stored in the layout schema of the root
 * process. The colors are kept as an insertion-ordered map from name to CSS, so get returns them
 * in the order set wrote them. A root that is not backed by ProcessS raises a RuntimeException.
 */
package ch.veltavan.ivy.process.model.simpl.diagram;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.diagram.color.ColorService;
import ch.veltavan.ivy.process.model.diagram.color.ColorVar;
import ch.veltavan.ivy.process.model.diagram.color.ColorVars;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import java.util.LinkedHashMap;
import java.util.List;

public class ColorServiceS implements ColorService
{
  private final Process process;

  public ColorServiceS(Process process)
  {
    this.process = process;
  }

  @Override
  public void set(ColorVars colors)
  {
    API.checkParameterNotNull(colors, "colors");
    // set replaces the whole map rather than merging into it; if a name appears twice, the later
    // CSS value is kept at the position where that name first appeared.
    var updated = new LinkedHashMap<String, String>();
    colors.stream().forEachOrdered(color -> updated.put(color.getName(), color.getCss()));
    layout().colors = updated;
  }

  @Override
  public ColorVars get()
  {
    List<ColorVar> colors = layout().colors.entrySet().stream()
            .map(et -> new ColorVar(et.getKey(), et.getValue()))
            .toList();
    return new ColorVars(colors);
  }

  private LayoutSchema layout()
  {
    Process rootProcess;
    // Colors always live on the root process, so embedded processes share the palette of their
    // root.
    if ((rootProcess = process.getRootProcess()) instanceof ProcessS processS)
    {
      var root = processS.schema();
      return root.getLayout();
    }
    throw new RuntimeException("Process does not support colors " + process);
  }

  @Override
  public ColorVars getReferenced()
  {
    // Looks up the referenced colors in this process's own diagram, not the root's.
    return getReferenced(process.getDiagram());
  }
}
