/*
 * Describes the task search index: a template from the task-index-template.json resource beside
 * ElasticTask, and one index per security context, named by TaskIndexer.toIndexName and fed by an
 * IndexDataProviderForTask over that context's task query executor.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.index.Index;
import ch.veltavan.ivy.searchengine.index.IndexProvider;
import ch.veltavan.ivy.searchengine.index.IndexTemplate;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import jakarta.inject.Inject;

import java.util.List;

public class TaskIndexProvider implements IndexProvider
{
  @Inject
  private ISecurityContextRepository securityContexts;

  @Override
  public IndexTemplate template()
  {
    return new IndexTemplate("task",
            11,
            ElasticTask.class.getResource("task-index-template.json"));
  }

  @Override
  public List<Index> all()
  {
    // The enumeration of security contexts runs inside Sudo.get, and the list holds one Index for
    // each context the repository returns.
    return Sudo.get(this::allAsSystem);
  }

  private List<Index> allAsSystem()
  {
    return securityContexts.all().stream()
            .map(this::toIndex)
            .toList();
  }

  private Index toIndex(ISecurityContext securityContext)
  {
    IndexName name = TaskIndexer.toIndexName(securityContext);
    var executor = IWorkflowContext.of(securityContext).getTaskQueryExecutor();
    return new Index(name, new IndexDataProviderForTask(executor));
  }
}
