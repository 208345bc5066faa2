/*
 * Stores the colour variables of a diagram's root process as a mapping script in the B_COLORS
 * aspect of the root process's legacy prototype. Reading parses that script into name and CSS
 * pairs and drops the default colour. Writing converts the pairs back into a script and sets the
 * aspect through a writer bound to the process facade.
 */
package ch.veltavan.ivy.process.acl.diagram.color;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.color.ColorService;
import ch.veltavan.ivy.process.model.diagram.color.ColorVar;
import ch.veltavan.ivy.process.model.diagram.color.ColorVars;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

import java.util.List;
import java.util.stream.Collectors;

public class DiagramColorServiceZ implements ColorService
{
  private final ch.veltavan.ivy.process.model.Process process;
  private final ProcessColorsZ colorsZ;

  public DiagramColorServiceZ(Diagram diagram)
  {
    // Colours belong to the root process, so diagrams whose processes share a root read and write
    // the same set.
    this.process = diagram.getProcess().getRootProcess();
    this.colorsZ = new ProcessColorsZ(process);
  }

  @Override
  public void set(ColorVars colors)
  {
    colorsZ.write(colors);
  }

  @Override
  public ColorVars get()
  {
    return colorsZ.read();
  }

  @Override
  public ColorVars getReferenced()
  {
    // Uses the root process's diagram, which need not be the diagram passed to the constructor.
    return getReferenced(process.getDiagram());
  }

  private static class ProcessColorsZ
  {
    private final ProcessZ processZ;

    private ProcessColorsZ(ch.veltavan.ivy.process.model.Process process)
    {
      API.checkParameterNotNull(process, "process");
      // The cast requires the root process to be a ProcessZ; any other implementation throws
      // ClassCastException here.
      processZ = (ProcessZ)process.getRootProcess();
    }

    public ColorVars read()
    {
      var colorRaw = new ZTextPortReader(prototype()).findAspect(Aspects.B_COLORS);
      var colors = MappingsConverter.fromActionTableScript(colorRaw).stream()
              .map(mapping -> new ColorVar(mapping.getLeftSide(), mapping.getRightSide()))
              .filter(color -> !ColorVar.DEFAULT.getName().equals(color.getName()))
              .collect(Collectors.toList());
      return new ColorVars(colors);
    }

    private ZField prototype()
    {
      return LegacyAPI.of(processZ).getZClass().getPrototype();
    }

    public void write(ColorVars colors)
    {
      // A null argument leaves colorRaw null, and that null is passed to setAspect unchanged.
      String colorRaw = null;
      if (colors != null)
      {
        List<Mapping> mappings = colors.stream()
                .map(color -> new Mapping(color.getName(), color.getCss()))
                .collect(Collectors.toList());
        colorRaw = MappingsConverter.toAspect(mappings);
      }
      // Looks up the prototype again on every write; the writer also receives the process facade.
      new ZTextPortWriter(processZ.internal().getZFacade(), prototype()).setAspect(Aspects.B_COLORS, colorRaw);
    }
  }

}
