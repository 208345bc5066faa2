/*
 * Bounded in-memory log of scheduling messages, each stamped with the current time and the thread
 * name padded to 16 characters; the oldest entry is dropped once maxSize is reached.
 */
package ch.veltavan.ivy.job.internal;

import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class SchedulingLog
{

  private final static MessageFormat LOG_FORMAT = new MessageFormat("[{0}, {1}] - {2}");

  private final LinkedList<String> log;
  private final int maxSize;

  SchedulingLog(int maxSize)
  {
    this.maxSize = maxSize;
    this.log = new LinkedList<String>();
  }

    void log(String logMsg)
    {
      String nowStr = JobManager.formatDate(new Date());
      String thread = StringUtils.rightPad(Thread.currentThread().getName(), 16);
      // Locking the list keeps the size check, removal and append atomic across threads.
      synchronized (log)
      {
        if (log.size() >= maxSize)
        {
          log.removeFirst();
        }
        log.addLast(LOG_FORMAT.format(new Object[] { nowStr, thread, logMsg }));
      }
    }

  List<String> getLogEntries()
  {
    return log;
  }
}
