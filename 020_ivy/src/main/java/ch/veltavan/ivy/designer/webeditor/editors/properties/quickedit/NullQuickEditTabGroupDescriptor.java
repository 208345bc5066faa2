package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.pagedesigner.properties.internal.NullQuickEditTabSection;
import org.eclipse.ui.views.properties.tabbed.ISection;

/**
 * A {@link QuickEditTabSectionsDescriptor} that holds only a {@link NullQuickEditTabSection}, used when the
 * selected tag has no quick edit tab.
 */
@SuppressWarnings("restriction")
public class NullQuickEditTabGroupDescriptor extends QuickEditTabSectionsDescriptor {

  private List<ISection> nullQuickEditSection;

  /**
   * Returns null until calculateSections has run.
   */
  @Override
  public List<ISection> getSections() {
    return nullQuickEditSection;
  }

  /**
   * Each call replaces the list with a new one holding a single NullQuickEditTabSection.
   */
  @Override
  public void calculateSections() {
    nullQuickEditSection = new ArrayList<>(1);
    nullQuickEditSection.add(new NullQuickEditTabSection());
  }

}
