/*
 * Builds search-engine index names for business data from a prefix, a context name and a type
 * name, and finds the security context whose name matches that context. The create factories read
 * the prefix from the server configuration, and the Class constructor reduces a type to its fully
 * qualified name.
 */
package ch.veltavan.ivy.business.data.store.restricted;

import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.server.ServerConfig;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;

/**
 * Supports calculation of ElasticSearch index names for BusinessData.
 */
public record BusinessDataIndex(String prefix, String context, String type) {

  public static BusinessDataIndex create(String context, String type) {
    String imagePrefix = ServerConfig.instance().getIndexNamePrefix();
    return new BusinessDataIndex(imagePrefix, context, type);
  }

  public static BusinessDataIndex create(String context, Class<?> type) {
    String imagePrefix = ServerConfig.instance().getIndexNamePrefix();
    return new BusinessDataIndex(imagePrefix, context, type);
  }

  public BusinessDataIndex(String prefix, String context, Class<?> type) {
    this(prefix, context, type.getName());
  }

  /**
   * @return the index name
   */
  public String name() {
    // The prefix keeps its case. For example, prefix ivy, context Default and type com.a.Dossier
    // give ivy-default-businessdata-com.a.dossier.
    return prefix + "-" + context.toLowerCase() + "-businessdata-" + type.toLowerCase();
  }

  /**
   * @return the index name
   */
  public IndexName toIndexName() {
    return new IndexName(name());
  }

  public ISecurityContext securityContext() {
    // Compares context names case-insensitively and throws NoSuchElementException when no security
    // context matches.
    return ISecurityContextRepository.instance().all().stream()
            .filter(ctx -> ctx.getName().equalsIgnoreCase(context))
            .findAny()
            .orElseThrow();
  }

}
