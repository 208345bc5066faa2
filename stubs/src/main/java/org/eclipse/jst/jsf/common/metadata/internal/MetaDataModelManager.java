// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.resources.IProject;

/** The merged metadata models of a project, by domain and model id (e.g. a tag library URI). */
public final class MetaDataModelManager
{
  private static final Map<IProject, MetaDataModelManager> MANAGERS = new ConcurrentHashMap<>();
  private static final MetaDataModelManager SHARED = new MetaDataModelManager();
  private final Map<String, MetaDataModel> models = new ConcurrentHashMap<>();

  private MetaDataModelManager()
  {
  }

  /** the manager of the project; null stands for the metadata shared by all projects */
  public static MetaDataModelManager getInstance(IProject project)
  {
    return project == null ? SHARED : MANAGERS.computeIfAbsent(project, p -> new MetaDataModelManager());
  }

  /** the model of the domain with the id, or null */
  public MetaDataModel getModel(String domainId, String modelId)
  {
    return models.get(domainId + "/" + modelId);
  }
}
