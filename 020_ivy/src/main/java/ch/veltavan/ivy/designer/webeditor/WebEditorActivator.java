/*
 * Bundle activator that exposes the running instance through a static field from start until stop,
 * gives each IconLibrary a preference defaulting to true, and asks JavaFX not to exit when its
 * last window closes.
 */
package ch.veltavan.ivy.designer.webeditor;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconLibrary;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WebEditorActivator extends AbstractUIPlugin
{

  public static final String PLUGIN_ID = "ch.veltavan.ivy.designer.webeditor"; 
  
	private static WebEditorActivator plugin;
	
	public WebEditorActivator()
	{		
	}

	@Override
	public void start(BundleContext context) throws Exception
	{	
		super.start(context);
		plugin = this;
		for (IconLibrary iconLibrary : IconLibrary.values())
    {
      getPreferenceStore().setDefault(iconLibrary.name(), true);
    }
		JavaFx.setImplicitExit(false);
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
	  // Cleared before super.stop, so getDefault returns null once shutdown begins.
	  plugin = null;
		super.stop(context);
	}

	public static WebEditorActivator getDefault()
	{
		return plugin;
	}
	
}
