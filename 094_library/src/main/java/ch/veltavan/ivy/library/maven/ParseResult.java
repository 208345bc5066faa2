/*
 * Parsed pom plus recorded lines, where -1 means not found; NONE stands for no parse.
 */
package ch.veltavan.ivy.library.maven;

import java.util.Map;

import org.apache.maven.model.Model;

public record ParseResult(Model model, int lineBuildPluginVersion, Map<String, Integer> lineModules)
{
  public static final ParseResult NONE = new ParseResult(null, -1, Map.of());
}
