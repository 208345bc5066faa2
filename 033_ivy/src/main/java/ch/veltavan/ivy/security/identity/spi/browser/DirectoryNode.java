package ch.veltavan.ivy.security.identity.spi.browser;

/**
 * Nodes contained in the IdP's Browsing result.
 */
public interface DirectoryNode {

  /**
   * A unique identifier of the node.
   */
  String id();

  DirectoryNodeType type();

  /**
   * Shows up in the UI.
   */
  String displayName();

  /**
   * Does the result tree have a subtree below this node.
   */
  boolean expandable();

  /**
   * Indicates that the given node is a parent.
   */
  default boolean isParent(DirectoryNode node) {
    // By default no node is a parent; implementations override this to report hierarchy.
    return false;
  }
}
