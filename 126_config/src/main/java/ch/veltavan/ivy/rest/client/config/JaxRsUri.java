/*
 * Parses a raw JAX-RS URI string that may contain brace-delimited templates such as {host}, and
 * answers questions about those templates without resolving them. Each method runs the same brace
 * pattern over the stored string on its own, so the raw text is the only shared state.
 * fillTemplates masks the templates so that java.net.URI can parse the result, and getAuthority
 * relies on this. getTemplates and getCustomTemplates collect template names, the latter dropping
 * the engine's default names, while getTemplateRegions reports character offsets.
 */
package ch.veltavan.ivy.rest.client.config;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class JaxRsUri
{
  /**
   * Group 1 is the whole template including its braces and group 2 is the name inside; because the
   * inner class excludes '}', each match ends at the first closing brace.
   */
  private static final Pattern URI_TEMPLATE_PATTERN = Pattern.compile("(\\{([^\\}]*)\\})");
  private final String rawUri;

  public JaxRsUri(String rawUri)
  {
    this.rawUri = rawUri;
  }

  public String getAuthority()
  {
    String text = fillTemplates('z');
    try
    {
      URI uri = URI.create(text);
      return uri.getAuthority();
    }
    catch (IllegalArgumentException ex)
    {
      // Text that java.net.URI rejects yields null rather than an exception.
      return null;
    }
  }

  public String fillTemplates(char fillChar)
  {
    Matcher matcher = URI_TEMPLATE_PATTERN.matcher(rawUri);
    StringBuffer uriWithoutTemplates = new StringBuffer(rawUri.length());
    while (matcher.find())
    {
      // The replacement keeps the template's full length, braces included, so offsets in the
      // filled string line up with the raw string.
      int length = matcher.group(1).length();
      String replacement = StringUtils.repeat(fillChar, length);
      matcher.appendReplacement(uriWithoutTemplates, replacement);
    }
    matcher.appendTail(uriWithoutTemplates);
    return uriWithoutTemplates.toString();
  }

  public List<TemplateRegion> getTemplateRegions()
  {
    List<TemplateRegion> regions = new ArrayList<>();
    Matcher matcher = URI_TEMPLATE_PATTERN.matcher(rawUri);
    while (matcher.find())
    {
      String template = matcher.group(1);
      // Since matching stops at the first '}', "{a{b}}" matches "{a{b}" with inner text "a{b"; one
      // such nested match empties the whole result, not just that region.
      if (template.substring(1, template.length() - 1).contains("{"))
      { // ignore uri templates with nested open/close braces
        return Collections.emptyList();
      }
      // Offsets cover group 1, so the braces are included; for "x/{id}" the region runs from 2 to
      // 6.
      regions.add(new TemplateRegion(matcher.start(1), matcher.end(1)));
    }
    return regions;
  }

  public Set<String> getTemplates()
  {
    Set<String> templates = new HashSet<>();
    Matcher matcher = URI_TEMPLATE_PATTERN.matcher(rawUri);
    while (matcher.find())
    {
      // Group 2 excludes the braces; repeated names collapse into one set entry, and "{}"
      // contributes an empty name.
      String template = matcher.group(2);
      templates.add(template);
    }
    return templates;
  }

  public Set<String> getCustomTemplates()
  {
    Set<String> templates = getTemplates();
    // Removing from the set does not affect other callers because getTemplates builds a fresh set
    // on every call.
    templates.removeAll(IvyDefaultJaxRsTemplates.NAMES);
    return templates;
  }

  /**
   * Half-open character range [start, end) of one template within the raw URI, compared by value.
   */
  public static class TemplateRegion
  {
    public final int start; // inclusive
    public final int end; // exclusive

    public TemplateRegion(int start, int end)
    {
      this.start = start;
      this.end = end;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (obj == this)
      {
        return true;
      }
      // Requires an exact class match, so a subclass instance is never equal to a TemplateRegion.
      if (TemplateRegion.class != obj.getClass())
      {
        return false;
      }
      TemplateRegion other = (TemplateRegion) obj;
      return new EqualsBuilder()
              .append(this.start, other.start)
              .append(this.end, other.end)
              .isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder()
              .append(this.start)
              .append(this.end)
              .toHashCode();
    }

    @Override
    public String toString()
    {
      return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
  }
}
