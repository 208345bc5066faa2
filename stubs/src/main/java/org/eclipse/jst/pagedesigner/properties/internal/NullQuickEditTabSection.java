// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.properties.internal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/** The quick-edit section shown when the selection has none: an empty area. */
public class NullQuickEditTabSection extends AbstractPropertySection
{
  @Override
  public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage)
  {
    super.createControls(parent, tabbedPropertySheetPage);
    getWidgetFactory().createFlatFormComposite(parent);
  }
}
