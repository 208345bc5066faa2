package ch.veltavan.ivy.designer.rule.ui;

import ch.veltavan.ivy.designer.rule.ui.window.RuleRefreshingWindowListener;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the rule engine UI plug-in. getDefault returns null until the framework has
 * created it.
 */
public class RuleEngineUIActivator extends AbstractUIPlugin {
	private static RuleEngineUIActivator plugin;

	public RuleEngineUIActivator() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		if (PlatformUI.isWorkbenchRunning()) {
			RuleRefreshingWindowListener.register();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RuleEngineUIActivator getDefault() {
		return plugin;
	}
}
