/*
 * Applies committed attribute values to a host DOM element. The values first go through
 * EscapeAttributeUtil for that element, and then one ChangeAttributeCommand writes them.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.properties.command.ChangeAttributeCommand;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.EscapeAttributeUtil;

import java.util.Map;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class CommitAttributeChangedListener implements CommitListener
{
  private IDOMElement fHostNode;

  public CommitAttributeChangedListener(IDOMElement jsfNode)
  {
    this.fHostNode = jsfNode;    
  }

  @Override
  public void commited(Map<String, String> valueMap)
  {
    // Escaping runs before the command is built, so the command receives the adjusted map.
    EscapeAttributeUtil.adjustAttributes(valueMap,fHostNode);
    updateAttributeValues(valueMap);
  }
  
  private void updateAttributeValues(Map<String, String> newValueMap)
  {
    // With no host element or an empty map, no command is created and the document is left
    // unchanged.
    if (fHostNode != null && !newValueMap.isEmpty())
    {
      new ChangeAttributeCommand(fHostNode, newValueMap).execute();
    }
  }
  
}
