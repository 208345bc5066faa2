package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialog;
import ch.veltavan.ivy.datawrapper.IRichDialogInfo;
import ch.veltavan.ivy.datawrapper.util.MapStringConvertor;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Settings of a dialog call element, each kept as a text aspect. Every aspect used here must be
 * listed in OWN_ASPECTS.
 */
@SuppressWarnings("restriction")
public class RichDialogInfo extends DialogInitInfo implements IRichDialogInfo
{

  public RichDialogInfo(DataWrapperRichDialog dw)
  {
    super(dw);
  }

  /**
   * @return Display in which the RD should be opened
   */
  @Override
  public String getTargetDisplay()
  {
    // Used when the aspect has never been set.
    String defaultDisplay = "TOP";
    return getText(Aspects.RICH_DIALOG_TARGET_DISPLAY, defaultDisplay);
  }

  /**
   * @return Window in which the RD/Panel should be displayed.
   */
  @Override
  public String getTargetWindow()
  {
    return getText(Aspects.RICH_DIALOG_TARGET_WINDOW, "NEW");
  }

  /**
   * @param targetDisplay Display in which the RD should be opened
   */
  @Override
  public void setTargetDisplay(String targetDisplay)
  {
    // Null is stored as an empty string.
    if (targetDisplay != null)
    {
      setText(Aspects.RICH_DIALOG_TARGET_DISPLAY, targetDisplay);
    }
    else
    {
      setText(Aspects.RICH_DIALOG_TARGET_DISPLAY, "");
    }
  }

  /**
   * @param _targetWindow Window in which the RD/Panel should be displayed.
   */
  @Override
  public void setTargetWindow(String _targetWindow)
  {
    if (_targetWindow != null)
    {
      setText(Aspects.RICH_DIALOG_TARGET_WINDOW, _targetWindow);
    }
    else
    {
      setText(Aspects.RICH_DIALOG_TARGET_WINDOW, "");
    }
  }

  /**
   * Set the diplay name that will appear of the top level Panel.
   * @param panelName the name of the display.
   */
  @Override
  public void setPanelDisplayName(String panelName)
  {
    // Passed through as given. Unlike the target setters, null is not mapped to "".
    setText(Aspects.RICH_DIALOG_PANEL_NAME, panelName);
  }

  /**
   * Return the diplay name that will appear of the top level Panel.
   * @return the name of the diplay.
   */
  @Override
  public String getPanelDisplayName()
  {
    return getText(Aspects.RICH_DIALOG_PANEL_NAME, "");
  }
  
  /**
   * Set the path to the diplay icon that will appear on the top level Panel.
   * @param panelIcon the path to the icon.
   */
  @Override
  public void setPanelDisplayIcon(String panelIcon)
  {
    setText(Aspects.RICH_DIALOG_PANEL_ICON, panelIcon);
  }
  
  /**
   * Return the path of the display Icon of the top level Panel.
   * @return the path of the Icon.
   */
  @Override
  public String getPanelDisplayIcon()
  {
    return getText(Aspects.RICH_DIALOG_PANEL_ICON, "");
  }

  /**
   * Set a map that contains arbitrary params. The map will be serialized
   * as a string, so effectively it is a map of string to strings.
   * @param panelParams parameter map of the panel.
   */
  @Override
  public void setPanelDisplayParams(Map<String,String> panelParams)
  {
    // MapStringConvertor turns the map into one text value, and getPanelDisplayParams reverses it.
    String paramsString = MapStringConvertor.mapToString(panelParams);
    setText(Aspects.RICH_DIALOG_PANEL_PARAMS, paramsString);
  }
  
  /**
   * Get the params that contain additional params of the panel.
   * @return panel params, deserialized from their string form
   */
  @Override
  public Map<String,String> getPanelDisplayParams()
  {
    String paramsString = getText(Aspects.RICH_DIALOG_PANEL_PARAMS, "");
    return MapStringConvertor.stringToMap(paramsString);
  }

  /**
   * Get the (string serialized) configuration of the window fow which the rich dialog runs in.
   * @return serialized windows configuration
   */
  @Override
  public String getWindowConfig()
  {
    return getText(Aspects.RICH_DIALOG_WINDOW_CONFIG, "");
  }

  /**
   * Set the (string serialized) window configuration.
   * @param serializedWindowConfig serialized window configuration
   */
  @Override
  public void setWindowConfig(String serializedWindowConfig)
  {
    setText(Aspects.RICH_DIALOG_WINDOW_CONFIG, serializedWindowConfig);
  }

  @Override
  public boolean isAsync()
  {
    // A missing aspect, or any value other than "true" ignoring case, reads as false.
    String value = getText(Aspects.RICH_DIALOG_IS_ASYNC, "false");
    return Boolean.parseBoolean(value);
  }

  @Override
  public void setAsync(boolean isAsync)
  {
      setText(Aspects.RICH_DIALOG_IS_ASYNC, Boolean.toString(isAsync));
  }
  
  @Override
  public boolean isInnerRd()
  {
    String value = getText(Aspects.RICH_DIALOG_IS_INNER_RD, "false");
    return Boolean.parseBoolean(value);
  }
  
  @Override
  public void setInnerRd(boolean isInnerRd)
  {
      setText(Aspects.RICH_DIALOG_IS_INNER_RD, Boolean.toString(isInnerRd));
  }
  
  @Override
  public RichDialogUserContextConfiguration getRichDialogUserContextConfiguration()
  {
    // The text is stored Java-escaped, so it is unescaped before parsing. This must stay symmetric
    // with the setter.
    return new RichDialogUserContextConfiguration(StringEscapeUtils.unescapeJava(getText(Aspects.RICH_DIALOG_USER_CONTEXT, "")));
  }
  
  @Override
  public void setRichDialogUserContextConfiguration(
          RichDialogUserContextConfiguration contextConfiguration)
  {
    // contextConfiguration must not be null. Escaping keeps values such as line breaks as escape
    // sequences in the single text value.
    setText(Aspects.RICH_DIALOG_USER_CONTEXT,
            StringEscapeUtils.escapeJava(contextConfiguration.getAnyhting().toString()));
  }

  @Override
  public boolean representsAspect(String aspect)
  {
      // Claims the aspects in OWN_ASPECTS and everything the dialog init superclass claims.
      if (OWN_ASPECTS.contains(aspect)
              || super.representsAspect(aspect))
    {
      return true;
    }
    return false;
  }

  private static final List<String> OWN_ASPECTS = Arrays.asList(
    Aspects.RICH_DIALOG_TARGET_DISPLAY, Aspects.RICH_DIALOG_TARGET_WINDOW,
    Aspects.RICH_DIALOG_PANEL_NAME, Aspects.RICH_DIALOG_PANEL_ICON, Aspects.RICH_DIALOG_PANEL_PARAMS, 
    Aspects.RICH_DIALOG_WINDOW_CONFIG, Aspects.RICH_DIALOG_IS_ASYNC, Aspects.RICH_DIALOG_IS_INNER_RD,
    Aspects.RICH_DIALOG_USER_CONTEXT);
}
