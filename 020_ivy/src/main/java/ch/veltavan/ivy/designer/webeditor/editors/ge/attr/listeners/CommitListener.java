package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners;

import java.util.Map;

/*
 * A value modification listener is notified when the attribute value of jsfnode need to be changed
 */
public interface CommitListener {

  public void commited(Map<String, String> valueMap);
}
