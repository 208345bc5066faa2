/*
 * Runs ReindexExecutor.startSync on an index whose data provider has no documents, through a
 * client whose index handles are built with a null web target and a null manager. The index
 * provider reaches the code through a dependency-injection stub for the extension point manager.
 * DiCore is reset before the stub module is installed and again in finally, so the binding does
 * not outlive this test. The test passes when startSync returns without throwing.
 */
package ch.veltavan.ivy.searchengine.reindex;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientIndex;
import ch.veltavan.ivy.searchengine.index.Index;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.searchengine.index.IndexProvider;
import ch.veltavan.ivy.searchengine.manager.impl.SearchEngineManager;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;

import javax.ws.rs.client.WebTarget;

import org.junit.jupiter.api.Test;

class ReindexExecutorTest
{
  @Test
  void reindexesAnIndexWhoseProviderHasNoTemplate() throws Exception
  {
    IndexName name = new IndexName("ivy-test-no-template");
    // Zero documents and empty pages, so there is nothing to copy.
    IndexDataProvider data = new IndexDataProvider()
      {
        @Override
        public long count()
        {
          return 0;
        }

        @Override
        public List<IndexDocument> read(Date lastModified, int pageNr, int pageSize)
        {
          return List.of();
        }
      };
    // The provider lists only the index under test.
    IndexProvider provider = () -> List.of(new Index(name, data));
    DiCore.reset();
    // The proxy answers getExtensions with the one provider, and every other method with null.
    DiCore.installModules(binder -> binder.bind(IIvyExtensionPointManager.class).toInstance(
            (IIvyExtensionPointManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IIvyExtensionPointManager.class},
                    (p, method, args) -> method.getName().equals("getExtensions") ? List.of(provider) : null)));
    try
    {
      // setAccessible lets the test call this constructor directly, whatever its access modifier.
      var index = SearchEngineClientIndex.class.getDeclaredConstructor(WebTarget.class, IndexName.class, SearchEngineManager.class);
      index.setAccessible(true);
      var client = new SearchEngineClient()
        {
          @Override
          public SearchEngineClientIndex index(IndexName indexName)
          {
            try
            {
              // Only the index name is real. The web target and the manager are null.
              return index.newInstance(null, indexName, null);
            }
            catch (ReflectiveOperationException ex)
            {
              // index() declares no checked exception, so reflection failures are wrapped.
              throw new IllegalStateException(ex);
            }
          }
        };
      assertDoesNotThrow(() -> new ReindexExecutor(client).startSync(name, data));
    }
    finally
    {
      DiCore.reset();
    }
  }
}
