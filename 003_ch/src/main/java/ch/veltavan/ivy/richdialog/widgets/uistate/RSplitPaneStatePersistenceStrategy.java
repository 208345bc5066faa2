/*
 * Persists a split pane's divider location under the key DividerLocationRelative, reading it
 * through getDividerLocationRelative and writing it through setDividerLocation. If registration
 * fails, the error is logged and no handler is left, so nothing is stored or restored.
 */
package ch.veltavan.ivy.richdialog.widgets.uistate;

import ch.veltavan.ivy.richdialog.widgets.containers.RSplitPane;

public class RSplitPaneStatePersistenceStrategy extends AbstractComponentStatePersistenceStrategy {

	private static final String DIVIDER_LOCATION_RELATIVE = "DividerLocationRelative";
	
	public RSplitPaneStatePersistenceStrategy() {
		try {
			addObservedProperty(DIVIDER_LOCATION_RELATIVE, "getDividerLocationRelative", "setDividerLocation", new IPropertyStateValueValidator() {
				
				@Override
				public boolean validate(String property, Object value) {
					// Rejects -1.0 in both directions; equals matches only a Double, so an Integer
					// -1 would pass.
					if (property.equals(DIVIDER_LOCATION_RELATIVE) && value.equals(-1d)) {
						return false;
					}
					return true;
				}
			});
		} catch (Exception e) {
			getPackageLogger().error("Can''t register Observed Property.");
		}
	}
	
	@Override
	public Class<RSplitPane> getComponentClass() {
		return RSplitPane.class;
	}
}
