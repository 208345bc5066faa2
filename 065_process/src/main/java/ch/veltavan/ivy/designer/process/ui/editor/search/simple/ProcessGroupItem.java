/*
 * Tree node for a namespace segment, or for a whole dotted namespace. It remembers where its text
 * sits inside the process path, so NAMESPACE matches can be highlighted in it. highlight clips
 * each match region to that span and shifts it into the item's own text. The styled text is built
 * lazily once and then styled in place, so highlights from several matches add up.
 */
package ch.veltavan.ivy.designer.process.ui.editor.search.simple;

import static ch.veltavan.ivy.process.search.ProcessSearchField.NAMESPACE;

import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.SearchMatch.Region;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
class ProcessGroupItem extends SearchResultItem {

  /**
   * Static, so one image loaded on first use serves every instance.
   */
  private static Image image;
  /**
   * Offset and length of this item's text within the path that the match regions are measured
   * against.
   */
  final SearchMatch.Region pathRegion;
  private StyledString text;
  
  public ProcessGroupItem(String pathExtract, Region region) {
    super(pathExtract);
    this.pathRegion = region;
  }
  
  private String getName() {
	  return (String) getData();
  }

  @Override
  public StyledString getStyledText() {
    if (text == null) {
      text = new StyledString(getName());
    }
    return text;
  }
  
  @Override
  public Image getImage() {
    if (image == null) {
      image = (Image) IconFactory.get().getIvyProcessGroup16();
    }
    return image;
  }
  
  /**
   * @return <code>true</code> if the match was highlighted
   */
  @Override
  public boolean highlight(SearchMatch<? extends ISearchableField, ?> match) {
    // Only namespace matches can be shown on a group node.
    if (!NAMESPACE.equals(match.getMatchingField())) {
      return false;
    }
    List<Region> highlightableRegions = getFittingRegions(match.getMatchingRegions());
    if (highlightableRegions.isEmpty()) {
      // Returning false lets the caller fall back to adding a MatchSearchItem leaf.
      return false;
    }
    for (Region region : highlightableRegions) {
      // Moves from path coordinates to coordinates of this item's own text.
      getStyledText().setStyle(region.getOffset() - pathRegion.getOffset(), region.getLength(), getMatchHighlightStyler());
    }
    return true;
  }

  private List<SearchMatch.Region> getFittingRegions(List<Region> matchRegions) {
    List<Region> regions = new ArrayList<>();
    for (Region region : matchRegions) {
      if (this.pathRegion.overlaps(region)) {
        // intersection of the path region and the match region
        int start = Math.max(this.pathRegion.getOffset(), region.getOffset());
        int end = Math.min(this.pathRegion.getOffset() + this.pathRegion.getLength(),
            region.getOffset() + region.getLength());
        regions.add(new SearchMatch.Region(start, end - start));
      }
    }
    return regions;
  }
}
