package ch.veltavan.ivy.database.editor.lsp.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Builds entity names from SQL table and column names. */
class SqlToEntityNameConverterTest
{
  @Test
  void attributeNameOfColumnWithLeadingSeparator()
  {
    assertEquals("orderId", SqlToEntityNameConverter.toEntityAttributeName("_order_id"));
  }
}
