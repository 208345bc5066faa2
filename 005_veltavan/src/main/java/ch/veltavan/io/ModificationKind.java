package ch.veltavan.io;

/**
 * What happened to a modified object.
 */
public enum ModificationKind {
  CREATED,
  CHANGED,
  DELETED
}
