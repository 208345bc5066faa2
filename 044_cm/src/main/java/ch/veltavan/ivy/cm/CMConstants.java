package ch.veltavan.ivy.cm;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Constants of the content management.
 */
public interface CMConstants
{
  /** The charset character content is stored and delivered in. */
  Charset CHARSET = StandardCharsets.UTF_8;
}
