// Stand-in for org.eclipse.lemminx.extensions.contentmodel.model.CMElementDeclaration of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.extensions.contentmodel.model;

/** An element that a grammar declares. */
public class CMElementDeclaration
{
  private final String name;
  private final String namespace;
  private final String documentation;

  public CMElementDeclaration(String name, String namespace, String documentation)
  {
    this.name = name;
    this.namespace = namespace;
    this.documentation = documentation;
  }

  public String getName()
  {
    return name;
  }

  /** The name with the prefix, or the plain name for a null or empty prefix. */
  public String getName(String prefix)
  {
    return prefix == null || prefix.isEmpty() ? name : prefix + ":" + name;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getDocumentation()
  {
    return documentation;
  }
}
