// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.util.Collection;

/** The facelet tag libraries of one project. */
public interface IProjectTaglibDescriptor
{
  /** the library with the URI, or null */
  IFaceletTagRecord getTagLibrary(String uri);

  Collection<? extends IFaceletTagRecord> getTagLibraries();
}
