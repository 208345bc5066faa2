package ch.veltavan.naming;

import ch.veltavan.log.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public class LdapTraceToLogger extends ByteArrayOutputStream {

  private static final int NEW_LINE = 0x0A;

  private final Logger logger;

  public LdapTraceToLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * Collects the written LDAP trace output and logs it as one debug message
   * as soon as two consecutive '\n' are written.
   */
  @Override
  public synchronized void write(int b) {
    super.write(b);
    // With count 2, a leading blank pair is not logged yet and stays buffered.
    if (count > 2) {
      // wait until two \n are written
      // but trigger message only on the second \n
      if (buf[count - 1] == NEW_LINE &&
          buf[count - 2] == NEW_LINE) {
        String message = new String(buf, 0, count, StandardCharsets.UTF_8);
        // Trim drops the two closing newlines before logging.
        message = message.trim();
        // CRLF -> LF
        message = StringUtils.remove(message, '\r');
        logger.debug(message);
        // Empties the buffer so the next message starts fresh.
        reset();
      }
    }
  }
}
