package ch.veltavan.ivy.cm;

/**
 * The type of a content object; it decides where the content is stored.
 */
public enum ContentObjectType
{
  /** A short text per locale. */
  STRING,

  /** A file per locale. */
  FILE,

  /** A folder that holds other content objects. */
  FOLDER;
}
