// Stand-in for the Eclipse web tools (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.componentcore.resources;

/** The deployed view of a project. */
public interface IVirtualComponent
{
  /** the folder that is deployed as the web root */
  IVirtualFolder getRootFolder();
}
