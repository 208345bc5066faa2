// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.jsf.common.internal.componentcore.AbstractJEEModelProviderQuery;
import org.eclipse.jst.jsf.common.internal.componentcore.AbstractVirtualComponentQuery;
import org.eclipse.jst.jsf.common.internal.resource.WorkspaceMediator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglib;

/** Finds the facelet tag libraries that web.xml names in the context parameter {@value #PARAM} (';'-separated paths). */
public class ContextParamSpecifiedFaceletTaglibLocator extends AbstractFaceletTaglibLocator
{
  public static final String PARAM = "javax.faces.FACELETS_LIBRARIES";
  private final IProject project;
  private final AbstractJEEModelProviderQuery modelProviderQuery;
  private final AbstractVirtualComponentQuery virtualComponentQuery;
  private final WorkspaceMediator workspaceMediator;

  /**
   * This stub drops the factory argument and builds records with FaceletTaglibParser.toRecord
   * instead; the public locator builds its records through that TagRecordFactory.
   */
  public ContextParamSpecifiedFaceletTaglibLocator(IProject project, TagRecordFactory factory,
          AbstractJEEModelProviderQuery modelProviderQuery, AbstractVirtualComponentQuery virtualComponentQuery,
          WorkspaceMediator workspaceMediator)
  {
    super(ContextParamSpecifiedFaceletTaglibLocator.class.getName(), "Facelet tag libraries named in web.xml");
    this.project = project;
    this.modelProviderQuery = modelProviderQuery;
    this.virtualComponentQuery = virtualComponentQuery;
    this.workspaceMediator = workspaceMediator;
  }

  @Override
  protected Map<String, ? extends IFaceletTagRecord> doLocate(IProject context)
  {
    IProject p = context != null ? context : project;
    Map<String, IFaceletTagRecord> records = new LinkedHashMap<>();
    String value = modelProviderQuery.getContextParams(p).get(PARAM);
    IContainer webContent = virtualComponentQuery.getWebContentFolder(p);
    if (value == null || webContent == null)
    {
      return records;
    }
    for (String path : value.split(";"))
    {
      if (path.isBlank())
      {
        continue;
      }
      IFile file = workspaceMediator.getFile(p, webContent.getProjectRelativePath().append(path.trim()));
      if (file == null)
      {
        continue;
      }
      try (InputStream in = file.getContents())
      {
        FaceletTaglib taglib = FaceletTaglibParser.parse(in);
        if (taglib != null)
        {
          records.putIfAbsent(taglib.getNamespaceUri(),
                  FaceletTaglibParser.toRecord(taglib, new IFaceletTagRecord.WorkspaceTagRecordDescriptor(file)));
        }
      }
      catch (IOException | CoreException ex)
      {
        // an unreadable library is left out
      }
    }
    return records;
  }
}
