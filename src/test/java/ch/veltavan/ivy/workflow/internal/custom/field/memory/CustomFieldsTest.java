/*
 * Checks compareAndSet on an in-memory timestamp custom field: the Date that was set must match as
 * the expected value, and the field must then return the new value as a java.sql.Timestamp.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class CustomFieldsTest
{
  @Test
  void compareAndSetOnTimestampFieldMatchesTheDateThatWasSet()
  {
    // The lookup given to CustomFields finds nothing for any name.
    ICustomTimestampField field = new CustomFields(name -> Optional.empty()).timestampField("due");
    Date first = new Date(1_000_000L);
    Date second = new Date(2_000_000L);
    field.set(first);

    assertTrue(field.compareAndSet(first, second));
    assertEquals(new Timestamp(second.getTime()), field.getOrNull());
  }
}
