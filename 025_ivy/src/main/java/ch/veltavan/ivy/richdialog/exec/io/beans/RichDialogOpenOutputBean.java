/*
 * Holds the parameters that describe how a RichDialog is opened: its id, start method, window
 * configuration, user context configuration and panel display name, icon and params. The outer
 * class has no state of its own; all data lives in the nested bean. Serialized window and context
 * configuration strings are parsed in their setters, so the matching getters return parsed objects
 * rather than the strings passed in.
 */
package ch.veltavan.ivy.richdialog.exec.io.beans;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.application.WindowConfiguration;

/**
 *  Used by the internal output.xml of the RD PID_START PID_END pattern 
 */
public class RichDialogOpenOutputBean
{
	/**
	 * Holds all parameters which define how a RichDialog should be started.
	 */
	public static class OpenRichDialogParams
	{
		private String richDialogId;
		private String startMethod;
		/**
		 * Null until setWindowConfig runs; it can only be set from a serialized string.
		 */
		private IWindowConfiguration windowConfig;
		/**
		 * Null until setRichDialogUserContextConfig runs.
		 */
		private RichDialogUserContextConfiguration contextConfiguration;
		private String panelDisplayIcon;
		private String panelDisplayName;
		private String panelDisplayParams;

		/**
		 * Creates a new instance
		 */
		public OpenRichDialogParams()
		{
			super();
		}

		/**
		 * @param serializedWindowConfig serialized window configuration
		 */
		public void setWindowConfig(String serializedWindowConfig)
		{
			// Parses the string through the WindowConfiguration constructor, so getWindowConfig
			// returns this object, not the string given here.
			this.windowConfig = new WindowConfiguration(serializedWindowConfig);
		}
		/**
		 * @return the windowConfig
		 */
		public IWindowConfiguration getWindowConfig()
		{
			return windowConfig;
		}
		/**
		 * @return the startMethod
		 */
		public String getStartMethod()
		{
			return startMethod;
		}
		/**
		 * @return the richDialogId
		 */
		public String getRichDialogId()
		{
			return richDialogId;
		}
		/**
		 * @param _richDialogId the richDialogId to set
		 */
		public void setRichDialogId(String _richDialogId)
		{
			this.richDialogId = _richDialogId;
		}
		/**
		 * @param _startMethod the startMethod to set
		 */
		public void setStartMethod(String _startMethod)
		{
			this.startMethod = _startMethod;
		}

		public RichDialogUserContextConfiguration getRichDialogUserContextConfig()
		{
			return contextConfiguration;
		}

		public void setRichDialogUserContextConfig(String serializedRuntimeConfig)
		{
		  // A string that reads as a null Anything gets the default RD call configuration instead
		  // of being parsed.
		  if (Anything.read(serializedRuntimeConfig).isNull())
		  {
		    this.contextConfiguration = RichDialogUserContextConfiguration.createDefaultRdCallConfiguration();
		  }
		  else
		  {
  			// The string is parsed a second time here, because the result of Anything.read above
  			// is used only for the null check.
  			this.contextConfiguration = new RichDialogUserContextConfiguration(serializedRuntimeConfig);
		  }
		}

		/**
		 * The three display values are stored exactly as given, with no parsing or checks, unlike
		 * the two configuration setters.
		 */
		public void setPanelDisplayParams(final String panelDisplayParams)	{this.panelDisplayParams = panelDisplayParams;}
		public void setPanelDisplayName(final String panelDisplayName)      {this.panelDisplayName   = panelDisplayName;}
		public void setPanelDisplayIcon(final String panelDisplayIcon)      {this.panelDisplayIcon   = panelDisplayIcon;}
		public String getPanelDisplayIcon()                                 {return this.panelDisplayIcon  ;}
		public String getPanelDisplayName()                                 {return this.panelDisplayName  ;}
		public String getPanelDisplayParams()                               {return this.panelDisplayParams;}		
	} 
	
}
