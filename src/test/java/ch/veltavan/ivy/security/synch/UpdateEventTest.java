/*
 * Checks that UpdateEvent takes its analysed count from the statistic's analysed counter and not
 * from the user count: with three users set and one analysed, it expects 1.
 */
package ch.veltavan.ivy.security.synch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UpdateEventTest
{
  @Test
  void analyzedCountIsUsersAnalyzedNotUsersRead()
  {
    var stats = new UserUpdateStatistic();
    stats.setUserCount(3);
    stats.increaseUserAnalyzed();
    assertEquals(1, new UpdateEvent(stats).getAnalyzedCount());
  }
}
