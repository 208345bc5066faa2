package ch.veltavan.ivy.richdialog.config.eventmapping;

/**
 * Represents an {@link IEventMappingAction} which is held in the CMS (content management system).
 * 
 * @see IProcessStartAction
 */
public abstract class IIvyScriptCmsAction extends IEventMappingAction {

  /**
   * @return URI of the content management system where this action is located
   */
  public abstract String getCmsUri();

  /**
   * @return whether or not this script should be cached by the action when executed
   */
  public abstract boolean doCacheScript();

}
