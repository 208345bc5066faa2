/*
 * Adds ".colors" and "color" text-port fields to built classes, and rewrites old color-style
 * strings on fields into named color variables. The variables are kept as a name-to-CSS mapping in
 * the ".colors" aspect of the process root's prototype. Each replacement normalizes three fixed
 * RGBA values to themed colors and skips the default style. It then picks an "ArcStyle" or
 * "NodeStyle" name and stores the variable on the root, putting its name in the field's "color"
 * aspect. Its colorCommandReplacement returns a command that clears the old style. Cases no rule
 * covers go to the superclass, and hook overrides call super, so the conversion steps run as a
 * chain.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.visual.ConnectorStyle;
import ch.veltavan.ivy.components.visual.ZFColorStyleCommand;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;
import ch.veltavan.ivy.process.model.diagram.color.ColorVar;
import ch.veltavan.ivy.process.model.diagram.color.ColorVars;
import ch.veltavan.ivy.process.model.diagram.symbol.ColorStyle;
import ch.veltavan.ivy.process.model.diagram.symbol.DefaultColorStyles;
import ch.veltavan.ivy.process.model.diagram.symbol.ThemedColor;
import ch.veltavan.ivy.process.model.diagram.value.Color;
import ch.veltavan.ivy.process.model.element.value.Mapping;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class FormatConversion_9_4_1_Colors extends FormatConversion_9_4_2_IntermediateEvents_categorization
{
  private static final String COLOR = "color";
  private static final String ASPECT_COLORS = ".colors";

  FormatConversion_9_4_1_Colors(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  void afterBuildClass(ZClass cl)
  {
    // Fields are added before the superclass's afterBuildClass runs.
    introduceNewProcessField(cl);
    super.afterBuildClass(cl);
  }

  /**
   * Every class outside the "veltavan/system/cs" module gets two text-port fields, ".colors" and
   * "color". The aspect string serves as both field name and aspect.
   */
  private void introduceNewProcessField(ZClass cl)
  {
    if (Objects.equals(cl.getModule().getIdentifier(), "veltavan/system/cs"))
    {
      return;
    }
    ZClass textPort = ClassFinderAssistant.getInstance().textPortZClass;
    buildFieldCommand(cl, textPort, ASPECT_COLORS).execute();
    buildFieldCommand(cl, textPort, COLOR).execute();
  }
  
  protected ZFBuildFieldCommand buildFieldCommand(ZClass cl, ZClass type, String aspect)
  {
    return new ZFBuildFieldCommand(cl, type, aspect, aspect, getZFacade());
  }

  /**
   * Compared with the normalized parse result, so a style that equals the default once themed
   * colors are substituted gets null and no replacement.
   */
  private final ColorStyle defaultStyle = ColorStyle.defaultStyle();

  @Override
  SpecsCommand colorCommandReplacement(ZField field, String style, ZFacade zf)
  {
    ColorStyle parsed = parseColor(style);
    if (Objects.equals(parsed, defaultStyle))
    {
      return null;
    }
    int index = DefaultColorStyles.indexOf(parsed);
    // The arc-style path is tried only when the style is not one of the default styles and
    // contains no "|". Its name is the style number plus one, so style "2" gives "ArcStyle3".
    if (index == -1 && !StringUtils.contains(style, "|"))
    {
      ConnectorStyle arcStyle = ConnectorStyle.getArcStyle(style);
      if (arcStyle != null)
      {
        String name = "ArcStyle"+(Integer.parseInt(style)+1);
        String css = arcStyle.getColor().asCss();
        writeColor(field, new ColorVar(name, css));
        return clearStyleField(field);
      }
    }
    // The index is 0-based, so 0 gives "NodeStyle1" and a not-found -1 gives "NodeStyle0"; writeColor
    // renames a "NodeStyle0" that another color already holds.
    String name = "NodeStyle"+(index+1);
    
    // Rules are checked in order: a non-foreground border wins first, then a solid fill where
    // lower equals upper, then a non-background upper color. For example, red upper and lower with
    // a foreground border yield the red CSS.
    if (!Objects.equals(parsed.borderColor(), ThemedColor.FOREGROUND.toColor()))
    {
      String css = parsed.borderColor().asCss();
      writeColor(field, new ColorVar(name, css));
      return clearStyleField(field);
    }
    if (Objects.equals(parsed.lowerColor(), parsed.upperColor()))
    {
      String css = parsed.lowerColor().asCss();
      writeColor(field, new ColorVar(name, css));
      return clearStyleField(field);
    }
    if (!Objects.equals(parsed.upperColor(), ThemedColor.BACKGROUND.toColor()))
    {
      String css = parsed.upperColor().asCss();
      writeColor(field, new ColorVar(name, css));
      return clearStyleField(field);
    }
    
    // Reached only when the border is the foreground color, the upper color is the background
    // color and the lower color differs from it.
    return super.colorCommandReplacement(field, style, zf); // fallback
  }

  /**
   * fromString's result is rebuilt with each of its three colors passed through
   * convertToThemedColor, so equality checks against themed colors work.
   */
  private static ColorStyle parseColor(String value)
  {
    ColorStyle style = ColorStyle.fromString(value);
    Color upperColor = convertToThemedColor(style.upperColor());
    Color lowerColor = convertToThemedColor(style.lowerColor());
    Color borderColor = convertToThemedColor(style.borderColor());
    return new ColorStyle(upperColor, lowerColor, borderColor);
  }

  /**
   * Two different RGBA values both map to the FOREGROUND color, one maps to BACKGROUND, and any
   * other color is returned unchanged.
   */
  private static Color convertToThemedColor(Color color)
  {
    if (Objects.equals(color, new Color(38,38,38,255)))
    {
      return ThemedColor.BACKGROUND.toColor();
    }
    else if (Objects.equals(color, new Color(238,238,238,255)))
    {
      return ThemedColor.FOREGROUND.toColor();
    }
    else if (Objects.equals(color, new Color(51,51,51,255)))
    {
      return ThemedColor.FOREGROUND.toColor();
    }
    return color;
  }

  private ZFColorStyleCommand clearStyleField(ZField field)
  {
    // An empty style string replaces the old color style once its color lives in the "color"
    // aspect.
    return new ZFColorStyleCommand(field, "", getZFacade());
  }

  /**
   * If the root already has a variable of this name with the same CSS, it is shared. A name taken
   * by another CSS gets a number appended, so "NodeStyle0" becomes "NodeStyle0_1".
   */
  private void writeColor(ZField field, ColorVar color)
  {
    // Each call reads and rewrites the whole ".colors" aspect of the root, so successive calls see
    // the variables added before them.
    ProcessColorsZ rootCol = new ProcessColorsZ(findRoot(field));
    ColorVars vars = rootCol.read();
    String name = color.getName();
    // Stops at the first name that is free or already holds the same CSS, so equal colors share
    // one variable.
    for (int i = 1; vars.named(name).filter(v -> !Objects.equals(v.getCss(), color.getCss())).isPresent(); i++)
    {
      name = color.getName() + "_" + i;
    }
    // The field's "color" aspect is set even when the variable already exists and nothing new is
    // written to the root.
    new ZTextPortWriter(getZFacade(), field).setAspect(COLOR, name);
    
    if (vars.named(name).isPresent())
    {
      return;
    }
    vars = vars.add(color.setName(name));
    rootCol.write(vars);
  }

  /**
   * Fields of a process class resolve to that class's prototype, and all other fields resolve to
   * the prototype of their module's process class.
   */
  private ZField findRoot(ZField field)
  {
    if (field.getOwner().isProcessZClass())
    {
      return field.getOwner().getPrototype();
    }
    ZClass processClass = field.getOwner().getModule().getProcessZClass();
    return processClass.getPrototype();
  }

  /**
   * Reads and writes the ".colors" aspect of one root field, stored as action-table mappings from
   * color name to CSS.
   */
  private class ProcessColorsZ
  {
    private final ZField process;

    private ProcessColorsZ(ZField process)
    {
      this.process = process;
    }

    public ColorVars read()
    {
      String colorRaw = new ZTextPortReader(prototype()).findAspect(ASPECT_COLORS);
      // Entries named like ColorVar.DEFAULT are dropped on read, so a later write never stores
      // them.
      List<ColorVar> colors = MappingsConverter.fromActionTableScript(colorRaw).stream()
              .map(mapping -> new ColorVar(mapping.getLeftSide(), mapping.getRightSide()))
              .filter(color -> !ColorVar.DEFAULT.getName().equals(color.getName()))
              .collect(Collectors.toList());
      return new ColorVars(colors);
    }

    private ZField prototype()
    {
      return process;
    }

    public void write(ColorVars colors)
    {
      String colorRaw = null;
      if (colors != null)
      {
        // Sorting by name, ignoring case, gives the aspect a fixed order no matter how variables
        // were added. A null argument writes a null aspect value.
        List<Mapping> mappings = colors.stream()
              .map(color -> new Mapping(color.getName(), color.getCss()))
              .sorted((m1, m2) -> m1.getLeftSide().compareToIgnoreCase(m2.getLeftSide()))
              .collect(Collectors.toList());
        colorRaw = MappingsConverter.toAspect(mappings);
      }
      new ZTextPortWriter(getZFacade(), prototype()).setAspect(ASPECT_COLORS, colorRaw);
    }
    
  }
}
