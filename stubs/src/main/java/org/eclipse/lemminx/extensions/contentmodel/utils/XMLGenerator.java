// Stand-in for org.eclipse.lemminx.extensions.contentmodel.utils.XMLGenerator of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.extensions.contentmodel.utils;

import org.eclipse.lemminx.extensions.contentmodel.model.CMElementDeclaration;

/** Generates the snippet that completes a tag after its '<'. */
public class XMLGenerator
{
  public String generate(CMElementDeclaration elementDeclaration, String tagName)
  {
    return tagName + ">$0</" + tagName + ">";
  }
}
