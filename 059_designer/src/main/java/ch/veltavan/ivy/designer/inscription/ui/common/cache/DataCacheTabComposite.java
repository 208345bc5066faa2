/*
 * Stacks the four sections of the data cache tab in one column: caching mode, scope, then a Group
 * and an Entry section, each a CacheEntryGroup with its own title and description. All four fill
 * the width and are package fields that DataCacheTab binds.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.cache;

import ch.veltavan.swt.layout.GridDataBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class DataCacheTabComposite extends Composite
{
  final CachingModeGroup modeGroup;
  final ScopeGroup scopeGroup;
  final CacheEntryGroup groupGroup;
  final CacheEntryGroup entryGroup;

  DataCacheTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    // Single equal-width column, one section per row in creation order.
    setLayout(new GridLayout(1, true));

    // header row
    modeGroup = new CachingModeGroup(this, SWT.SHADOW_ETCHED_IN);
    modeGroup.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());

    scopeGroup = new ScopeGroup(this, SWT.SHADOW_ETCHED_IN);
    scopeGroup.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());

    // group
    groupGroup = new CacheEntryGroup(this, SWT.SHADOW_ETCHED_IN);
    groupGroup.setText("Group");
    groupGroup.setDescription("Give the group a name that represents the entity of the result data.");
    groupGroup.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());

    // entry
    entryGroup = new CacheEntryGroup(this, SWT.SHADOW_ETCHED_IN);
    entryGroup.setText("Entry");
    entryGroup.setDescription("Give the entry a name that represents the result data set (query).");
    entryGroup.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());
  }
}
