package ch.veltavan.ivy.pagedesigner.extensions;

import ch.veltavan.ivy.pagedesigner.extensions.preferences.OverrideHTMLUIDefaultPreferences;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class PageDesignerExtensionsPlugin extends AbstractUIPlugin {
    /** The plug-in ID */
    public static final String ID = "ch.veltavan.ivy.pagedesigner.extensions";

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) {
        // Runs on every bundle start, so the HTML UI default preferences are overridden once this
        // plug-in is active; stop does not restore them.
        OverrideHTMLUIDefaultPreferences.overrideDefaultPreferences();
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) {
    }
}
