package ch.veltavan.ivy.business.data.store.search.internal.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** The filter JSON built from AND, OR and NOT operations of a business data query. */
class FiltersTest
{
  @Test
  void orBeforeTheFirstFilterGivesOnlyTheAppendedBranches()
  {
    JsonObject a = JsonParser.parseString("{\"term\":{\"name\":\"a\"}}").getAsJsonObject();
    JsonObject b = JsonParser.parseString("{\"term\":{\"name\":\"b\"}}").getAsJsonObject();

    Filters filters = new Filters().or().append(a).append(b);

    assertEquals("[{\"bool\":{\"should\":[" + a + "," + b + "]}}]", filters.getFilters().toString());
  }
}
