package ch.veltavan.ivy.rule.engine.internal.resource;

import org.eclipse.core.resources.IResource;

/**
 * Listener to notify rule resource changes. 
 */
public interface IRuleResourceChangeListener {

  /**
   * Added, Removed and Updated reach rule files; the handler only ever sends Removed for folders.
   */
  public enum EventType { 
    Added, 
    Removed, 
    Updated
  }

  /**
   * Notify rule file changes
   */
  public void onRuleFileChanged(IResource ruleResource, EventType eventType);
  
  /**
   * Notify rule folder changes
   */
  public void onRuleFolderChanged(IResource ruleResource, EventType eventType);
  
}
