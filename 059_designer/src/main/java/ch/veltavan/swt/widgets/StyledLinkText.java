/*
 * Underlines each web address in the text and opens one in the system browser when it is clicked.
 * Every text change scans the whole text with the pattern and sets an underline style on each
 * match. A left click without a selection turns the mouse point into a text offset and launches
 * the match that contains it.
 */
package ch.veltavan.swt.widgets;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

/**
 * A styled text that shows the web addresses in its text as links: they are underlined, and a
 * click on one opens it in the system's browser.
 */
public class StyledLinkText extends StyledText
{
  private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+");

  public StyledLinkText(Composite parent, int style)
  {
    super(parent, style);
    addListener(SWT.Modify, event -> markLinks());
    addListener(SWT.MouseUp, event -> {
      // A click that ends a drag selection leaves some text selected, so it opens nothing.
      if (event.button == 1 && getSelectionCount() == 0)
      {
        openLinkAt(new Point(event.x, event.y));
      }
    });
  }

  private void markLinks()
  {
    Matcher matcher = LINK.matcher(getText());
    while (matcher.find())
    {
      StyleRange link = new StyleRange();
      link.start = matcher.start();
      link.length = matcher.end() - matcher.start();
      link.underline = true;
      link.underlineStyle = SWT.UNDERLINE_LINK;
      setStyleRange(link);
    }
  }

  private void openLinkAt(Point point)
  {
    int offset = getOffsetAtPoint(point);
    // The offset is -1 when the point is not over a character.
    if (offset < 0)
    {
      return;
    }
    Matcher matcher = LINK.matcher(getText());
    while (matcher.find())
    {
      if (matcher.start() <= offset && offset < matcher.end())
      {
        Program.launch(matcher.group());
        return;
      }
    }
  }
}
