/*
 * Supplies the search engine with the case index template and with one case index per security
 * context. all() runs under Sudo, lists every security context and maps each one to an Index. Each
 * Index pairs that context's case index name with a data provider built from the context's case
 * and task query executors.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

import ch.veltavan.ivy.searchengine.index.Index;
import ch.veltavan.ivy.searchengine.index.IndexProvider;
import ch.veltavan.ivy.searchengine.index.IndexTemplate;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import jakarta.inject.Inject;

import java.util.List;

public class CaseIndexProvider implements IndexProvider {

  @Inject
  private ISecurityContextRepository securityContexts;

  @Override
  public IndexTemplate template() {
    // The template file is looked up next to ElasticCase, and ElasticCase.VERSION is the template
    // version handed over with it.
    var path = ElasticCase.class.getResource("case-index-template.json");
    return new IndexTemplate("case", ElasticCase.VERSION, path);
  }

  @Override
  public List<Index> all() {
    // Reading all security contexts is delegated to allAsSystem through Sudo.get, rather than run
    // in the caller's own security context.
    return Sudo.get(this::allAsSystem);
  }

  private List<Index> allAsSystem() {
    return securityContexts.all().stream()
            .map(this::toIndex)
            .toList();
  }

  private Index toIndex(ISecurityContext securityContext) {
    var name = CaseIndexer.toIndexName(securityContext);

    var caseExecutor = IWorkflowContext.of(securityContext).getCaseQueryExecutor();
    var taskExecutor = IWorkflowContext.of(securityContext).getTaskQueryExecutor();
    return new Index(name, new IndexDataProviderForCase(caseExecutor, taskExecutor));
  }
}
