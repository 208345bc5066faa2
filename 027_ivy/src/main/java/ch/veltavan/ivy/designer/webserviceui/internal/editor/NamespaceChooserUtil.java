/*
 * Reverses the order of dot-separated namespace segments.
 */
package ch.veltavan.ivy.designer.webserviceui.internal.editor;

public class NamespaceChooserUtil {

	/**
	 * For example "com.example.ws" becomes "ws.example.com". For "a.b." trailing empty parts are
	 * dropped, giving "b.a", and "" stays "".
	 */
	public static String invertNamespace(String nameSpace) {
		String[] splitedNamespace = nameSpace.split("\\.");
		String invertedNamespace = splitedNamespace[splitedNamespace.length - 1];
		for (int i = splitedNamespace.length - 2; i >= 0; i--) {
			invertedNamespace += "." + splitedNamespace[i];
		}
		return invertedNamespace;
	}
}
