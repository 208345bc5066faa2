/*
 * Edits the pom's DOM through the PomElements helpers: the repositories section is found or
 * created, and a new repository element with its id, name, URL and optional release and snapshot
 * policies is appended unless one with the same URL already exists.
 */
package ch.veltavan.ivy.designer.project.maven.operate;

import org.apache.maven.model.Repository;
import org.apache.maven.model.RepositoryPolicy;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds a repository to the pom's repositories section. A repository with the same URL (ignoring
 * case) that the pom already lists is left as it is.
 */
public class AddRepositoryOpration implements PomEdits.Operation {

  private final Repository repository;

  public AddRepositoryOpration(Repository repository) {
    this.repository = repository;
  }

  @Override
  public void process(Document document) {
    var repositories = PomElements.getOrCreate(document.getDocumentElement(), "repositories");
    // A repository without URL never matches an existing entry, so it is always appended; pom
    // entries without url never match either.
    boolean known = PomElements.children(repositories, "repository")
            .anyMatch(repo -> repository.getUrl() != null && repository.getUrl().equalsIgnoreCase(PomElements.text(repo, "url")));
    if (known) {
      return;
    }
    var repo = PomElements.append(repositories, "repository");
    PomElements.setText(repo, "id", repository.getId());
    PomElements.setText(repo, "name", repository.getName());
    PomElements.setText(repo, "url", repository.getUrl());
    // Releases are written before snapshots, so the new entry has the child order id, name, url,
    // releases, snapshots.
    policy(repo, "releases", repository.getReleases());
    policy(repo, "snapshots", repository.getSnapshots());
  }

  private static void policy(Element repo, String name, RepositoryPolicy policy) {
    // A missing policy adds no element; a present policy gets its element even when each of its
    // values is null and so is not written.
    if (policy == null) {
      return;
    }
    var element = PomElements.append(repo, name);
    PomElements.setText(element, "enabled", policy.getEnabled());
    PomElements.setText(element, "updatePolicy", policy.getUpdatePolicy());
    PomElements.setText(element, "checksumPolicy", policy.getChecksumPolicy());
  }
}
