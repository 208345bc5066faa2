package ch.veltavan.ivy.cm;

/**
 * Whether the content of a content object is read and written as characters or as bytes.
 */
public enum FileContentType
{
  BINARY,
  CHARACTER;
}
