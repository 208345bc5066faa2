/*
 * Answers the meta/cms requests for a form. Each request first resolves its form context into a
 * FormSelection on the calling thread, then does the CMS work inside a
 * CompletableFuture.supplyAsync task. The tree request passes the selected project's model to
 * CmsMetaHelper. The quick-action request proposes an unused content object name in the dialog's
 * own CMS folder and in /Labels. Executing a proposal creates that string content object and
 * returns an EL expression that reads it.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta.cms.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.lsp.meta.CmsMetaHelper;
import ch.veltavan.ivy.cm.exec.lsp.meta.ContentObject;
import ch.veltavan.ivy.cm.exec.quickaction.CmsQuickAssistHelper;
import ch.veltavan.ivy.cm.uri.CmUri;
import ch.veltavan.ivy.dialog.form.lsp.meta.cms.CmsMeta;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.FormSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;

public class DefaultCmsMeta implements CmsMeta {

  @Override
  public CompletableFuture<List<ContentObject>> cmsTree(FormCmsMetaRequest request) {
    // selection.project() stays an Optional through both map calls, so a context without a project
    // reaches the helper as an empty Optional.
    var selection = FormSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() ->
      CmsMetaHelper.getCmsContentObjectTree(selection.project().map(Project::of).map(Project::model), request.isRequiredProjects()));
  }

  @Override
  public CompletableFuture<List<CmsQuickAction>> cmsQuickActions(CmsQuickActionRequest args) {
    var selection = FormSelection.of(args.context());
    return CompletableFuture.supplyAsync(() -> getProposals(selection, args));
  }

  @Override
  public CompletableFuture<String> executeCmsQuickAction(ExecuteCmsQuickActionRequest args) {
    var selection = FormSelection.of(args.context());
    return CompletableFuture.supplyAsync(() -> getElCmsString(selection, args.cmsQuickAction()));
  }

  private List<CmsQuickAction> getProposals(FormSelection selection, CmsQuickActionRequest args) {
    // One base name is derived from the text, then a free name is found in each target folder
    // separately, so the local and global names can differ.
    var baseCoName = CmsQuickAssistHelper.getCoName(args.text());
    // pmv() and rdm() are read with get(), so a selection without them throws inside the task and
    // fails the future.
    ContentManagementSystem cms = ContentManagementManager.instance().cms(selection.pmv().get());
    var proposals = new ArrayList<CmsQuickAction>();
    // The dialog URI ends with a separator, e.g. /Dialogs/a/B/, so the separator is removed before
    // building the folder CmUri. The untrimmed form is kept as parentUri.
    var localCoName = CmsQuickAssistHelper.findNonExistingCoName(cms, CmUri.of(StringUtils.removeEnd(getCurrentDialogUri(selection), CmUri.SEPARATOR)), baseCoName);
    proposals.add(new CmsQuickAction(CmsQuickactionCategory.local, localCoName, args.text(), getCurrentDialogUri(selection)));
    var globalCoName = CmsQuickAssistHelper.findNonExistingCoName(cms, CmUri.of("/Labels"), baseCoName);
    // This parentUri also ends in a slash, and getElCmsString strips it again before creating the
    // object.
    proposals.add(new CmsQuickAction(CmsQuickactionCategory.global, globalCoName, args.text(), "/Labels/"));
    return proposals;
  }

  private String getElCmsString(FormSelection selection, CmsQuickAction quickAction) {
    var cms = ContentManagementManager.instance().cms(selection.pmv().get());
    // Creates the object under the proposal's parent folder with its chosen name and text, after
    // dropping a trailing separator from parentUri.
    ch.veltavan.ivy.cm.ContentObject newContentObject = CmsQuickAssistHelper.createCmsStringCo(cms, CmUri.of(StringUtils.removeEnd(quickAction.parentUri(), CmUri.SEPARATOR)), quickAction.coName(), quickAction.coContent());
    // Wraps the created object's URI in an EL expression, e.g. #{ivy.cms.co('/Labels/Name')}.
    return "#{ivy.cms.co('" + newContentObject.uri() + "')}";
  }

  private static String getCurrentDialogUri(FormSelection selection) {
    // Drops the first segment of the dialog resource's project-relative path and adds a trailing
    // separator, e.g. x/a/B becomes a/B/, which gives /Dialogs/a/B/.
    var uri = selection.rdm().get().getUserDialog().getResource()
            .getProjectRelativePath().removeFirstSegments(1).addTrailingSeparator();
    return "/Dialogs/" + uri;
  }

}
