/*
 * Case indexer that binds the shared indexer base to the case document converter and to a case
 * index name.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.server.ServerConfig;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.index.impl.AbstractIndexer;

public class CaseIndexer extends AbstractIndexer<ElasticCase> {

	public CaseIndexer(SearchEngineClient esClient, ISecurityContext securityContext) {
		super(esClient, toIndexName(securityContext), Converter::toIndexDocument);
	}

	/**
	 * The given name is used as it stands, with no prefix and no lowercasing.
	 */
	public CaseIndexer(SearchEngineClient esClient, String indexName) {
		super(esClient, new IndexName(indexName), Converter::toIndexDocument);
	}

	/**
	 * Combines the configured prefix, the lowercased context name and a case suffix; for example,
	 * prefix "ivy" and context "Default" give "ivy-default-case".
	 */
	public static IndexName toIndexName(ISecurityContext securityContext) {
		return new IndexName(ServerConfig.instance().getIndexNamePrefix()
                + "-" + securityContext.getName().toLowerCase()
                + "-case");
	}
}
