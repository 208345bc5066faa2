/*
 * Shows one search match as a leaf of the result tree. The label is the matched field's name, then
 * the matching text with each matching region highlighted. That text is cut to start at the line
 * holding the first match and flattened to a single line. Opening the item goes through its parent
 * item, and the item reports the highest sort priority value set in these files.
 */
package ch.veltavan.ivy.designer.process.ui.editor.search.simple;

import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;

public class MatchSearchItem extends SearchResultItem {

  public MatchSearchItem(SearchMatch<?, ?> match) {
    super(match);
  }

  @Override
  public StyledString getStyledText() {
    StyledString prefix = new StyledString(getMatch().getMatchingField().getName() + ": ");
    return prefix.append(getHighlightedMatchText());
  }

  /*
   * shifts the matchingRegions to the line with the first matching Region + highlights them
   */
  private StyledString getHighlightedMatchText() {
    // Example: text "abc\nfoo bar" with a first region at offset 8 gives a display offset of 4, so
    // "foo bar" is shown and "bar" is styled at 8 - 4 = 4.
    int matchTextDisplayOffset = getOffsetForLineWithTheFirstMatch();
    String textStartingOnFirstMatchLine = StringUtils.substring(getMatch().getMatchingText(), matchTextDisplayOffset);
    // Each CR or LF becomes exactly one space, so the text keeps its length and the shifted region
    // offsets still line up.
    String singleLineMatchText = textStartingOnFirstMatchLine.replaceAll("(\\r|\\n)", " ");
    StyledString match = new StyledString(singleLineMatchText);
    for (SearchMatch.Region region : getMatch().getMatchingRegions()) {
      // Region offsets refer to the full matching text, so they are moved by the same amount the
      // text was cut.
      match.setStyle(region.getOffset() - matchTextDisplayOffset, region.getLength(), getMatchHighlightStyler());
    }
    return match;
  }

  private int getOffsetForLineWithTheFirstMatch() {
    int matchTextDisplayOffset = 0;
    // With no regions the offset stays 0 and the whole text is shown.
    if (!getMatch().getMatchingRegions().isEmpty()) {
      SearchMatch.Region firstMatchRegion = getMatch().getMatchingRegions().get(0);
      String textBeforeFirstMatch = StringUtils.substring(getMatch().getMatchingText(), 0, firstMatchRegion.getOffset());
      // lastIndexOfAny gives -1 when there is no line break, so the +1 yields 0 and the text
      // starts at its beginning.
      matchTextDisplayOffset = StringUtils.lastIndexOfAny(textBeforeFirstMatch, new CharSequence[]{"\n", "\r"}) + 1;
    }
	return matchTextDisplayOffset;
  }
  
  SearchMatch<?, ?> getMatch() {
    return (SearchMatch<?, ?>) getData();
  }

  @SuppressWarnings("restriction")
  @Override
  public Image getImage() {
    return (Image)IconFactory.get().getSearchMatch16();
  }

  @Override
  public void showInEditor(IWorkbenchPage page) {
    // The match has no location of its own, so opening it opens the parent item.
    getParent().showInEditor(page);
  }

  /**
   * max prio, as this element is on the lowest level in the tree.
   * It should always be the last item
   */
  @Override
  public int getSortPriority() {
    return 99;
  }
  
}
