/*
 * Kinds of entry a directory browser can report for a node.
 */
package ch.veltavan.ivy.security.identity.spi.browser;

public enum DirectoryNodeType {
  DEFAULT,
  GROUP,
  USER,
  ORGANIZATION,
  DOMAIN;
}
