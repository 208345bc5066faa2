package ch.veltavan.ivy.business.data.store.search.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The filters that the field operations of a business data query build. */
class FieldOperationImplTest
{
  @Test
  void isEqualToIgnoringCaseFoldsValueThatGrowsFourfold()
  {
    List<JsonObject> filters = new ArrayList<>();
    QueryImpl<Object> query = new QueryImpl<>("ctx", Object.class)
      {
        @Override
        void appendFilter(JsonObject filter)
        {
          filters.add(filter);
        }
      };

    // Each "⑽" folds to the four characters "(10)", so 256 of them give 1024 characters.
    query.textField("name").isEqualToIgnoringCase("\u247D".repeat(256));

    assertTrue(filters.get(0).toString().contains("\"" + "(10)".repeat(256) + "\""), filters.toString());
  }
}
