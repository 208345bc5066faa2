/*
 * Deletes the Elasticsearch index of one business data type through a proxy Jest client. The proxy
 * records each action as its REST method and URI, and it answers every call with a listing of two
 * indices whose names share a prefix. For the type a.B, which appears lower-cased as a.b, only
 * ivy-default-a.b-1 may be deleted and ivy-default-a.bc-2 must stay.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import io.searchbox.action.Action;
import io.searchbox.client.JestClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JestIndexTest
{
  @Test
  void deleteIndexKeepsTheIndexOfATypeWhoseNameStartsTheSame()
  {
    List<String> requests = new ArrayList<>();
    JestClient client = (JestClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {JestClient.class},
            (proxy, method, args) -> {
              Action<?> action = (Action<?>) args[0];
              requests.add(action.getRestMethodName() + " " + action.getURI(ElasticsearchConstants.ES_VERSION));
              return action.createNewElasticSearchResult("{\"ivy-default-a.b-1\":{},\"ivy-default-a.bc-2\":{}}", 200, "OK", new Gson());
            });
    new JestIndex(client, new IndexName("ivy", "Default", "a.B")).deleteIndex();
    // Requests other than DELETE are filtered out before the comparison.
    assertEquals(List.of("DELETE ivy-default-a.b-1"), requests.stream().filter(r -> r.startsWith("DELETE")).toList());
  }
}
