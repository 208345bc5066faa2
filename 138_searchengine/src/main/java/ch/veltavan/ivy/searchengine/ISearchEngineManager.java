/*
 * Declares the search engine manager's operations: reading cluster info and disk watermarks,
 * paging through index metadata, booting synchronously or asynchronously, starting reindexing of
 * one index and asking whether reindexing runs, and switching indexing on or off. Guice binds it
 * to SearchEngineManager by default, and instance() fetches that binding from the global injector.
 */
package ch.veltavan.ivy.searchengine;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.client.SearchEngineInfo;
import ch.veltavan.ivy.searchengine.client.Watermark;
import ch.veltavan.ivy.searchengine.index.IndexInfo;
import ch.veltavan.ivy.searchengine.manager.impl.SearchEngineManager;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SearchEngineManager.class)
public interface ISearchEngineManager extends IManager
{
  SearchEngineInfo info();
  Watermark watermark();

  List<IndexInfo> indices(int start, int limit);
  long indicesCount();
  IndexInfo indexByName(String name);

  void boot();
  void bootAsync();

  void reindex(IndexName indexName);
  void reindexSync(IndexName indexName);
  boolean isReindexing();
  boolean isReindexing(IndexName indexName);

  void indexing(boolean b);

  static ISearchEngineManager instance() {
    return DiCore.getGlobalInjector().getInstance(ISearchEngineManager.class);
  }
}
