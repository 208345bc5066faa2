package ch.veltavan.ivy.htmldialog.internal;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.htmldialog.IHtmlDialogContext;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IPageArchive;
import ch.veltavan.ivy.workflow.ITask;

/**
 * Implementation of the context adapter to be used as default context
 * in {@link ch.veltavan.ivy.htmldialog.HtmlDialog HtmlDialog} objects or
 * the ivy.html variable in task objects.
 * <p>
 * This class is for internal use only and subject to change without notice.
 * User code that references this method anyway is outside the support
 * and backward compatibility chain. 
 * </p>
 */
public class HtmlDialogContextAdapter implements IHtmlDialogContext
{
  /**
   * Create an HTML dialog context adapter whose methods all throw an {@link IllegalStateException}.
   * <p>
   * This class is for internal use only and subject to change without notice.
   * User code that references this method anyway is outside the support
   * and backward compatibility chain. 
   * </p>
   * @param req the request this context belongs to, may be null
   */
  public HtmlDialogContextAdapter(IRequest req) {
    // The request is used only in the exception message, so null is allowed.
    request = req;
  }
  
  /**
   * Delegates with a null request, so exceptions from this instance name the request as "null".
   */
  public HtmlDialogContextAdapter() {
    this(null);
  }
  
  private final IRequest request;
  
  /**
   * Returns the exception instead of throwing it, so each override can write "throw
   * notImplemented()" and compile without a return statement. The message includes the request
   * through string concatenation, so a null request shows as "null".
   */
  private IllegalStateException notImplemented() {
    return new IllegalStateException("ivy.html not implemented in request " + request);
  }
  
  /**
   * Every interface method in this class throws IllegalStateException. Subclasses override only
   * the ones they support, and any method left alone keeps throwing.
   */
  @Override
  public String get(String attributeName) {
    throw notImplemented();
  }

  @Override
  public String get(String attributeName, String format) {
    throw notImplemented();
  }

  @Override
  public String getFormatted(String attributeName, String format) {
    throw notImplemented();
  }

  @Override
  public Object getObject(String attributeName) {
    throw notImplemented();
  }

  @Override
  public String ref(String linkName) {
    throw notImplemented();
  }

  @Override
  public String ref(String linkName, boolean useSecureProtocol) {
    throw notImplemented();
  }

  @Override
  public String fileref(File file) {
    throw notImplemented();
  }

  @Override
  public String fileref(String path, boolean isTemporary) {
    throw notImplemented();
  }

  @Override
  public String taskstartref(ITask taskToStart) {
    throw notImplemented();
  }

  @Override
  public String startref(String startName) {
    throw notImplemented();
  }

  @Override
  public String coref(IContentObject co) {
    throw notImplemented();
  }

  @Override
  public String coref(String cmsUri) {
    throw notImplemented();
  }

  /**
   * This method also throws IllegalStateException. The declared PersistencyException is never
   * thrown here.
   */
  @Override
  public String wr(String relativeWebContentUri) throws PersistencyException {
    throw notImplemented();
  }

  @Override
  public String getCurrentContentPageUri() {
    throw notImplemented();
  }

  @Override
  public String pageArchiveRef(IPageArchive pageArchive) {
    throw notImplemented();
  }

  @Override
  public String pageArchiveRef(IPageArchive pageArchive, ISession session) {
    throw notImplemented();
  }

  @Override
  public String taskListRef() {
    throw notImplemented();
  }

  @Override
  public String processStartListRef() {
    throw notImplemented();
  }

  @Override
  public String applicationHomeRef() {
    throw notImplemented();
  }

  @Override
  public String tb(String resultTableUri) {
    throw notImplemented();
  }

  @Override
  public String checkbox(String checked, String fieldName) {
    throw notImplemented();
  }

  @Override
  public String checkbox(String checked, String fieldName,
          String additionalHtmlCode) {
    throw notImplemented();
  }

  @Override
  public String menu(String data, String fieldName, int menuSize,
          String initValue) {
    throw notImplemented();
  }

  @Override
  public String menu(String data, String fieldName, int menuSize,
          String initValue, String additionalHtmlCode) {
    throw notImplemented();
  }

  @Override
  public String radioselection(String data, String fieldName, String initValue) {
    throw notImplemented();
  }

  @Override
  public String radioselection(String data, String fieldName,
          int numberOfRadiosPerRow, String initValue) {
    throw notImplemented();
  }

  @Override
  public String radioselection(String data, String fieldName,
          int numberOfRadiosPerRow, String initValue, String additionalHtmlCode) {
    throw notImplemented();
  }

  @Override
  public String checkboxselection(String data, String fieldName,
          String initValue) {
    throw notImplemented();
  }

  @Override
  public String checkboxselection(String data, String fieldName,
          int numberOfCheckboxesPerRow, String initValue) {
    throw notImplemented();
  }

  @Override
  public String checkboxselection(String data, String fieldName,
          int numberOfCheckboxesPerRow, String initValue,
          String additionalHtmlCode) {
    throw notImplemented();
  }

  @Override
  public String escape(Object obj) {
    throw notImplemented();
  }

  @Override
  public String escape(String str) {
    throw notImplemented();
  }

  @Override
  public String datepicker(String dateInputFieldId) {
    throw notImplemented();
  }

  @Override
  public String getDate(String attributeName) {
    throw notImplemented();
  }

  @Override
  public String getFormValue(String attributeName) {
    throw notImplemented();
  }

  @Override
  public String getFormValue(String attributeName, String format) {
    throw notImplemented();
  }

  @Override
  public String loginRef() {
    throw notImplemented();
  }

}
