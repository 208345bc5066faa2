/*
 * Computes StyledText style ranges for a REST request URI and keeps a text widget's styling in
 * step with its content. installOn registers a Modify listener that runs styleUri with a fresh
 * UriStyler on each edit. styleUri parses the text, bolds the authority, colors template regions
 * and query values, and has styleQuery split the query into names, separators and values. Each add
 * helper appends a new StyleRange to the shared styledRanges list, which is then sorted by start.
 * A URI without an authority is instead marked entirely in the error color.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.ivy.rest.client.config.JaxRsUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class UriStyler
{
  /**
   * Orders ranges by start offset, because StyledText expects the ranges it is given in ascending
   * order.
   */
  private static class RangeStartComparator implements Comparator<StyleRange>
  {

    @Override
    public int compare(StyleRange o1, StyleRange o2)
    {
      return Integer.compare(o1.start, o2.start);
    }

  }

  private static final Logger LOGGER = Logger.getLogger(UriStyler.class);

  public static final Color ERROR_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_RED);
  private static StyledString.Styler valueStyler = StyledString.createColorRegistryStyler(
          "HYPERLINK_COLOR", null);

  /**
   * Holds the ranges of the current styleUri call and is reset when that call starts, so the add
   * helpers only make sense while it runs.
   */
  private List<StyleRange> styledRanges;

  public static void installOn(StyledText target)
  {
    target.addListener(SWT.Modify, (event) -> {
      // The widget's current text is styled, and the result replaces every style range in the
      // widget.
      List<StyleRange> ranges = new UriStyler().styleUri(target.getText());
      try
      {
        target.setStyleRanges(ranges.toArray(i -> new StyleRange[i]));
      }
      catch (IllegalArgumentException ex)
      {
        String styles = ranges.stream().map(r -> r.toString()).collect(Collectors.joining("\n"));
        LOGGER.error("Failed to style uri " + target.getText() + "\n" + styles, ex);
      }
    });
  }

  public List<StyleRange> styleUri(String uri)
  {
    styledRanges = new ArrayList<>();
    JaxRsUri restUri = new JaxRsUri(uri);
    // The authority and '?' positions are searched in this filled form, while template regions
    // come from the parsed URI and the length checks use the raw text.
    String text = restUri.fillTemplates('z');
    String authority = restUri.getAuthority();
    if (StringUtils.isBlank(authority))
    {
      addErrorStyle(0, uri.length());
      return styledRanges;
    }
    addHostPortStyle(StringUtils.indexOf(text, authority), authority.length());
    for (JaxRsUri.TemplateRegion region : restUri.getTemplateRegions())
    {
      addValueStyle(region.start, region.end);
    }
    // Regions from the previewer's last resolution were computed outside this call, so they are
    // added only when both ends fit inside the current text.
    for (JaxRsUri.TemplateRegion region : UriPreviewer.getLastResolvedTemplateRegions())
    {
      if (region.start <= uri.length() && region.end <= uri.length())
      {
        addValueStyle(region.start, region.end);
      }
    }
    int queryIndex = StringUtils.indexOf(text, "?");
    if (queryIndex > -1)
    {
      styleQuery(text, queryIndex);
    }
    Collections.sort(styledRanges, new RangeStartComparator());
    return styledRanges;
  }

  private void styleQuery(String uri, int queryIndex)
  {
    addQuestionMarkStyle(queryIndex);
    int start = queryIndex + 1;
    for (int i = start; i < uri.length(); i++)
    {
      char charAt = uri.charAt(i);
      if (charAt == '=')
      {
        addNameStyle(start, i);
        addEqualStyle(i);
        start = i + 1;
      }
      else if (charAt == '&')
      {
        addValueStyle(start, i);
        addEqualStyle(i);
        start = i + 1;
      }
    }
    // A query ending in '=' or '&' leaves start at the text length, so no empty trailing value
    // range is added.
    if (start < uri.length()) {
    	addValueStyle(start, uri.length());
    }
  }

  private void addHostPortStyle(int start, int length)
  {
    StyleRange authorityRange = addNewRange();
    authorityRange.start = start;
    authorityRange.length = length;
    authorityRange.fontStyle = SWT.BOLD;
  }

  private void addQuestionMarkStyle(int queryIndex)
  {
    StyleRange style = addNewRange();
    style.start = queryIndex;
    style.length = 1;
    style.fontStyle = SWT.BOLD;
  }

  private void addEqualStyle(int equalIndex)
  {
    StyleRange style = addNewRange();
    style.start = equalIndex;
    style.length = 1;
    style.fontStyle = SWT.BOLD;
  }

  private void addNameStyle(int start, int end)
  {
    StyleRange style = addNewRange();
    style.start = start;
    style.length = end - start;
    StyledString.DECORATIONS_STYLER.applyStyles(style);
  }

  private void addValueStyle(int start, int end)
  {
    StyleRange style = addNewRange();
    style.start = start;
    style.length = end - start;
    valueStyler.applyStyles(style);
  }

  private void addErrorStyle(int start, int end)
  {
    StyleRange style = addNewRange();
    style.start = start;
    style.length = end - start;
    style.foreground = ERROR_COLOR;
  }

  private StyleRange addNewRange()
  {
    StyleRange range = new StyleRange();
    styledRanges.add(range);
    return range;
  }
}
