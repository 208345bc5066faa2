/*
 * Checks that isNotIn on the expiry responsible builds the same query text as not() around the
 * matching isIn condition.
 */
package ch.veltavan.ivy.workflow.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TaskQueryTest
{
  @Test
  void expiryResponsibleIsNotInNegatesTheExpiryResponsible()
  {
    String negated = TaskQuery.create().where().expiryResponsibleId().isNotIn("member").toString();
    String expected = TaskQuery.create().where()
            .not(TaskQuery.create().where().expiryResponsibleId().isIn("member")).toString();
    assertEquals(expected, negated);
  }
}
