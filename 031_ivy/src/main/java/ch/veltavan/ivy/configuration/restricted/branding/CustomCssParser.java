/*
 * Parses the built-in custom CSS into CssColor entries keyed by property name, caching them after
 * the first call and resolving var(...) references against raw declarations read earlier.
 * mergeColorsWith lays a user's CSS over copies of those defaults. setColorValue rewrites the
 * first :root block of a CSS text, writing a color as one declaration or, for HSL-split colors, as
 * -h, -s and -l parts. defaultColors() fills the static caches that parseColors and
 * mergeColorsWith read.
 */
package ch.veltavan.ivy.configuration.restricted.branding;

import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringSubstitutor;

public class CustomCssParser
{

  private static final URL CUSTOM_CSS_URL = DefaultConfigurationFiles.getCustomCss();
  /**
   * Group 1 is a property name containing -color, optionally followed by h, s or l; group 2 is the
   * value up to the last semicolon on that line.
   */
  private static final Pattern ALL_COLORS_PATTERN = Pattern.compile("(--.*-color-?[hsl]?):\\s*(.*);", Pattern.MULTILINE);
  private static final Pattern ROOT_BLOCK_PATTERN = Pattern.compile(":root.*?\\{([\\s\\S]*?)\\}.*?", Pattern.MULTILINE);
  private static final Pattern EMPTY_LINE = Pattern.compile("^\\s*$", Pattern.MULTILINE);
  private static Map<String, CssColor> defaultColors;
  private static Map<String, String> rawColors;

  public static Map<String, CssColor> defaultColors()
  {
    if (defaultColors != null)
    {
      return defaultColors;
    }
    // Both caches are assigned before parsing because parseColors looks up the static
    // defaultColors while it is being filled.
    defaultColors = new LinkedHashMap<>();
    rawColors = new LinkedHashMap<>();
    return parseColors(loadDefaultCustomCssContent(), rawColors, defaultColors);
  }

  public static Map<String, CssColor> mergeColorsWith(String content)
  {
    var defaultColorsMap = defaultColors();
    var parts = splitRootParts(content);
    if (parts.isEmpty())
    {
      return defaultColorsMap;
    }
    // Copies keep the user's declarations out of the caches, while the default raw values stay
    // available for var(...) resolution.
    return parseColors(content, new LinkedHashMap<>(rawColors), new LinkedHashMap<>(defaultColorsMap));
  }

  private static Map<String, CssColor> parseColors(String cssContent,
          Map<String, String> rawColorsMap, Map<String, CssColor> colorsMap)
  {
    // Declarations are handled in file order, each resolved only against raw values recorded
    // before it.
    Matcher matcher = ALL_COLORS_PATTERN.matcher(cssContent);
    while (matcher.find())
    {
      var color = matcher.group(1);
      var rawValue = matcher.group(2);
      var value = substituteRawValue(rawColorsMap, rawValue);
      rawColorsMap.put(color, rawValue);
      if (Strings.CS.endsWith(color, "-color"))
      {
        // A known color keeps its default's name, raw text and HSL flag; only the resolved value
        // comes from here.
        var defaultColor = defaultColors.get(color);
        if (defaultColor != null)
        {
          colorsMap.put(color, new CssColor(defaultColor, value));
        }
        else
        {
          // A new color counts as HSL-split when its raw text mentions its own -h variable.
          colorsMap.put(color, new CssColor(color, value, rawValue, Strings.CS.contains(rawValue, color + "-h")));
        }
      }
      else if (color.matches("^.*-color-[hsl]$"))
      {
        // A component re-resolves its parent's default raw text with the updated raws; e.g.
        // --p-color-h: 120, with s 50% and l 40%, turns hsl(var(--p-color-h), var(--p-color-s),
        // var(--p-color-l)) into hsl(120, 50%, 40%).
        var parentColor = StringUtils.substringBeforeLast(color, "-");
        var defaultColor = defaultColors.get(parentColor);
        if (defaultColor != null)
        {
          var newValue = substituteRawValue(rawColorsMap, defaultColor.getRawValue());
          colorsMap.put(parentColor, new CssColor(defaultColor, newValue));
        }
      }
    }
    return colorsMap;
  }

  private static String substituteRawValue(Map<String, String> rawColorsMap, String rawValue)
  {
    // var( and ) delimit names, so var(--a) becomes the raw value stored under --a; unknown names
    // stay as written.
    return new StringSubstitutor(rawColorsMap, "var(", ")").replace(rawValue);
  }

  public static String setColorValue(String customCssContent, CssColor color, String newValue)
  {
    var parts = splitRootParts(customCssContent);
    if (parts.isEmpty())
    {
      return addRootBlock(customCssContent, color, newValue);
    }
    // Part 0 ends with the opening brace and part 2 starts at the closing brace, so only the body
    // is rewritten.
    return parts.get(0) + setCssColorToRoot(color, newValue, parts.get(1)) + parts.get(2);
  }

  private static String addRootBlock(String customCssContent, CssColor color, String newValue)
  {
    var cssVar = "";
    var colorName = color.getColor();
    var splittedValue = splitHslValue(newValue);
    if (color.isSplittedHsl() && !splittedValue.isEmpty())
    {
      cssVar = toCssVariable(colorName + "-h", splittedValue.get(0))
              + toCssVariable(colorName + "-s", splittedValue.get(1))
              + toCssVariable(colorName + "-l", splittedValue.get(2));
    }
    else
    {
      cssVar = toCssVariable(colorName, newValue);
    }
    // A null value produces no declaration, and then the content is returned unchanged.
    if (StringUtils.isBlank(cssVar))
    {
      return customCssContent;
    }
    var rootBlock = customCssContent + ":root {\n";
    return rootBlock + cssVar + "}";
  }

  private static String setCssColorToRoot(CssColor color, String newValue, String rootBlock)
  {
    var splittedValue = splitHslValue(newValue);
    var colorName = color.getColor();
    if (color.isSplittedHsl() && !splittedValue.isEmpty())
    {
      // The single declaration is removed so a split color lives only in its parts; hsl(120, 40%,
      // 30%) writes 120, 40% and 30%, and null removes all four.
      rootBlock = setColorToRoot(colorName, null, rootBlock);
      rootBlock = setColorToRoot(colorName+"-h", splittedValue.get(0), rootBlock);
      rootBlock = setColorToRoot(colorName+"-s", splittedValue.get(1), rootBlock);
      rootBlock = setColorToRoot(colorName+"-l", splittedValue.get(2), rootBlock);
    }
    else
    {
      rootBlock = setColorToRoot(colorName, newValue, rootBlock);
    }
    return EMPTY_LINE.matcher(rootBlock).replaceAll("");
  }

  private static String setColorToRoot(String color, String newValue, String rootBlock)
  {
    // The name must be followed directly by a colon, so --p-color does not match a --p-color-h
    // line.
    var matcher = Pattern.compile("("+color+"):.*;$", Pattern.MULTILINE).matcher(rootBlock);
    if (matcher.find())
    {
      if (newValue == null)
      {
        rootBlock = matcher.replaceFirst("");
      }
      else
      {
        rootBlock = matcher.replaceFirst("$1: "+newValue+";");
      }
    }
    else
    {
      rootBlock += toCssVariable(color, newValue);
    }
    return rootBlock;
  }

  private static List<String> splitHslValue(String value)
  {
    if (value == null)
    {
      // Three nulls, not an empty list, so callers take the split branch and toCssVariable drops
      // every part.
      return Arrays.asList(null, null, null);
    }
    if (!Strings.CS.startsWith(value, "hsl("))
    {
      // Non-hsl values give an empty list, so callers write them unsplit; hsl(210, 50%, 40%) gives
      // [210, 50%, 40%].
      return List.of();
    }
    value = Strings.CS.removeStart(value, "hsl(");
    value = Strings.CS.removeEnd(value, ")");
    return Arrays.stream(StringUtils.split(value, ","))
            .map(StringUtils::trim)
            .collect(Collectors.toList());
  }

  private static String toCssVariable(String color, String newValue)
  {
    if (newValue == null)
    {
      return "";
    }
    return "  " + color + ": " + newValue + ";\n";
  }

  private static List<String> splitRootParts(String content)
  {
    var rootMatcher = ROOT_BLOCK_PATTERN.matcher(content);
    if (rootMatcher.find())
    {
      return List.of(
              StringUtils.substring(content, 0, rootMatcher.start(1)),
              StringUtils.substring(content, rootMatcher.start(1), rootMatcher.end(1)),
              StringUtils.substring(content, rootMatcher.end(1), content.length()));
    }
    return List.of();
  }

  private static String loadDefaultCustomCssContent()
  {
    try (InputStream ivyCustomCssStream = CUSTOM_CSS_URL.openStream())
    {
      return new String(ivyCustomCssStream.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException ex)
    {
      // I/O failures surface unchecked from the first defaultColors call.
      throw new RuntimeException("Couln't load content of default custom.css", ex);
    }
  }

}
