package ch.veltavan.ivy.security.identity.spi.browser;

import java.util.List;

/**
 * Lets you browse all your users, groups, etc. inside a Security System's Identity Provider.
 * This data can be used by Axon Ivy to assist in combining business users with Identities from Axon Ivy
 */
public interface DirectoryBrowser {

  /**
   * These are the toplevel root nodes in the displayed tree.
   */
  List<DirectoryNode> root();

  /**
   * These are the sub-nodes of a given node.
   */
  List<DirectoryNode> children(DirectoryNode parent);

  /**
   * Additional properties that are displayed when selecting a given node inside the Tree.
   */
  List<Property> properties(DirectoryNode node);

  /**
   * Find a node by it's id.
   */
  DirectoryNode find(String id);

  /**
   * Indicates if the given parent has one more page of children to query.
   */
  boolean hasNextPage(DirectoryNode parent);

  /**
   * Fetches the next page of children (when `hasNextPage` is true).
   */
  List<DirectoryNode> nextPage(DirectoryNode parent);
}
