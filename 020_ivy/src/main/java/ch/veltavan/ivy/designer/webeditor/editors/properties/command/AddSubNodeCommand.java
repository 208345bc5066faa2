/*
 * Builds a new child element under a given parent and copies the given attributes onto it. The
 * child's name is the plain tag for the "html" URI, or the tag with the namespace prefix found for
 * any other URI. The child is then appended and formatted inside one recording on the parent's
 * model, and getChildNode returns it afterwards.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.command;

import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.JSFPrefixHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.Map;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Adds a sub DOM node to an element
 * 
 */
@SuppressWarnings("restriction")
public class AddSubNodeCommand{
	private final IDOMElement fParent;
	private IDOMElement fChild;

	private final String fTagName;
	private final String fUri;
	private final Map<String,String> fAttributes;

	public AddSubNodeCommand(IDOMElement node,String name, String uri,Map<String,String> attributes) {
		fParent = node;
		fTagName = name;
		fUri = uri;
		fAttributes = attributes;
	}


	public void execute() {
		String nodeName = null;
		// Example: tag "inputText" with a URI whose prefix is "h" gives the name "h:inputText".
		if("html".equals(fUri))
		{
			nodeName = fTagName;
		}
		else
		{
			String prefix = JSFPrefixHelper.getOrCreatePrefix(fParent.getModel(), fUri, null);
			nodeName = prefix+":"+fTagName;
		}
		fChild  = (IDOMElement) fParent.getOwnerDocument().createElement(nodeName);
		if(fChild == null)
			return;
		for(String key : fAttributes.keySet())
		{
			String value = fAttributes.get(key);
			fChild.setAttribute(key, value);
		}
		
		// Attributes are set while the child is still detached, so only the append and the
		// formatting happen inside the recording.
		fParent.getModel().beginRecording(this);
		try
		{
			fParent.appendChild(fChild);
			DOMHelper.formatNode(fChild);
		}
		finally
		{
			fParent.getModel().endRecording(this);
		}
		
	}
	
	public IDOMElement getChildNode() {
		return fChild;
	}

}
