/*
 * Limits a source viewer's preferred height to a set number of text lines. It does this by
 * replacing the viewer's layout with a ruler layout whose height is computed from the text
 * widget's line height.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class SourceViewerFixedLines extends SourceViewer
{
  /**
   * The value -1 keeps the normal computed size; other values set the height to that many lines.
   */
  private final int linesToDisplay;

  public SourceViewerFixedLines(Composite parent, IVerticalRuler verticalRuler,
          IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int linesToDisplay, int styles)
  {
    super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
    this.linesToDisplay = linesToDisplay;
  }

  public interface Lines
  {
    public static final int ONE = 1;
  }

  @Override
  protected Layout createLayout()
  {
    return new RulerLayout(1)
    {
      @Override
      protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
      {
        Point theSize = super.computeSize(composite, wHint, hHint, flushCache);
        if (linesToDisplay==-1) {
          return theSize;
        }
        // height is the average line height times the number of lines to display
        Point nativeTextSize =
                getTextWidget().computeSize(-1, -1, flushCache);
        // The average line height is found by integer division, for example a native text height
        // of 48 over 3 lines gives 16, and with two lines to display the result is 32.
        int singleLineSize =
                nativeTextSize.y / getTextWidget().getContent().getLineCount();
        int extraLinesHeight =
                linesToDisplay * singleLineSize;
        // The height is the line-based value alone, in place of the height the layout computed;
        // the width adds the ruler gap fGap.
        return new Point(theSize.x + fGap, extraLinesHeight);
      }
    };
  }
}
