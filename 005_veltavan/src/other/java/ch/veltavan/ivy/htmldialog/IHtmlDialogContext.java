package ch.veltavan.ivy.htmldialog;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

/**
 * Context interface for methods that may be used to create HTML pages (e.g. in Smart Forms) for Ivy applications.
 *
 * <p>
 * It is not recommended to cache an instance of this interface for later usage as methods might behave not like
 * expected, if invoked in another session or request.<br>
 * You should rather get the current instance per request via {@link #current()}.
 * </p>
 */
@PublicAPI
public interface IHtmlDialogContext
{
  /**
   * Gets a value 'params.get(name)' from the CURRENT ivy Request.RequestParameter Map.
   *
   * @param name name of the param
   * @return param value (given from the web form)
   */
  @PublicAPI
  String get(String name);

  /**
   * Gets a value 'params.get(name)' from the CURRENT ivy Request.RequestParameter Map and if null or empty or not set
   * then return the corresponding defaultValue.
   *
   * @param name name of the param
   * @param defaultValue the value to return if param null empty or not set
   * @return param value (given from the web form)
   */
  @PublicAPI
  String get(String name, String defaultValue);

  /**
   * Retrieves an object that has been set as a request attribute on the CURRENT Ivy request. The object is identified
   * by a name.
   * <p>
   * An implementation may set objects for use by other components. A request attribute can be expected to be valid
   * during the whole ivy request processing. Do not use the method for retrieving an object that has been set as a web
   * session attribute.
   * </p>
   *
   * @param name - a name identifying the object.
   * @return the object retrieved with the given name or <code>null</code> if there is no such object set
   */
  @PublicAPI
  Object getObject(String name);

  /**
   * Creates a reference for the given link name.
   *
   * @param linkName the name of the link
   * @return html.ref
   */
  @PublicAPI
  @Deprecated(since = "11.3", forRemoval = true)
  String ref(String linkName);

  /**
   * Same as {@link #ref(String)}, the protocol flag is ignored.
   *
   * @param linkName the name of the link
   * @param useSecureProtocol ignored
   * @return html.ref
   */
  @PublicAPI
  @Deprecated(since = "9.1", forRemoval = true)
  default String ref(String linkName, boolean useSecureProtocol)
  {
    // The protocol flag is dropped, so both ref overloads give the same result for a link name.
    return ref(linkName);
  }

  /**
   * Creates a reference to the given file.
   *
   * @deprecated use {@link #fileLink(File)}
   * @param file the file to reference
   * @return html.ref link to the file
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String fileref(File file);

  /**
   * Creates a weblink to the given file.
   *
   * @param file the file to reference
   * @return weblink
   */
  WebLink fileLink(File file);

  /**
   * Creates a reference to the file with the given name.
   *
   * @deprecated use {@link #fileLink(String, boolean)}
   * @param fileName the name of the file
   * @param isTemporary whether the file is a temporary one
   * @return html.ref link to the file
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String fileref(String fileName, boolean isTemporary);

  /**
   * Creates a weblink to the file with the given name.
   *
   * @param fileName the name of the file
   * @param isTemporary whether the file is a temporary one
   * @return weblink
   */
  @PublicAPI
  WebLink fileLink(String fileName, boolean isTemporary);

  /**
   * Creates a URL encoded html.ref link that is designed to be embedded inside an html.href in the forms dialog. The
   * link will trigger an ivy request with the corresponding named start event.
   * <p>
   * Important note: If you are migrating from Apache Wicket to Jakarta Faces be aware that Faces need a valid
   * html.view in order to be able to handle Ajax commands. Apache Wicket was not needing a valid html.view for that.
   * Therefore you must make sure that you add a html.view definition to your html page for new or adapted html based
   * applications that includes start or startref links. Otherwise Ajax commands and open modal pages will not work.
   * </p>
   *
   * @deprecated use {@link #startLink(String)} instead
   * @param startName start name see {@link #startLink(String)}
   * @return html.ref
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String startRef(String startName);

  /**
   * Creates a URL encoded html.ref link that is designed to be embedded inside an html.href in the forms dialog. The
   * link will trigger an ivy request with the corresponding named start event.
   * <p>
   * Important note: If you are migrating from Apache Wicket to Jakarta Faces be aware that Faces need a valid
   * html.view in order to be able to handle Ajax commands. Apache Wicket was not needing a valid html.view for that.
   * Therefore you must make sure that you add a html.view definition to your html page for new or adapted html based
   * applications that includes start or startref links. Otherwise Ajax commands and open modal pages will not work.
   * </p>
   * <p>
   * The name parameter specifies the name of a start event. It is important to know, that only public or private
   * start events may be referenced by start links. For all non public start events it is additionally required that
   * the process has a html.view definition or the user needs to have any general role. Otherwise the link-trigger will
   * fail with an IvyHttpFacesException.
   * </p>
   *
   * <p>
   * The name may be prefixed with a <strong>custom</strong> application module name, see examples below: For a
   * <em>public</em> process start with <em>link</em> ...
   *
   * <ul>
   * <li>within the <strong>same</strong> project
   * <ul>
   * <li>you are allowed to use <code>link</code>
   * <li>or <code>projectName:link</code>
   * </ul>
   * </li>
   * <li>using a reference to <strong>another/external</strong> project you need to prefix the code with the project
   * name
   * <ul>
   * <li><code>projectName:link</code>
   * </ul>
   * </li>
   * </ul>
   *
   * <p>
   * Attention: You should be aware that engines may support multiple ivy projects (or applications) and therefore
   * starts may have same same. In order to support the uniqueness of the start event the project must be referenced
   * always (even if the project it self is part of a project it self e.g. test project).
   * </p>
   *
   * <br/>
   *
   * <pre>
   * &lt;b>Example 1&lt;/b>
   *   <code>IHtmlDialogContext.current().startRef("DemoWS:DemoSmartForm:startProcess")</code>
   *
   * &lt;b>Example 2&lt;/b>
   *   <code>IHtmlDialogContext.current().startRef("My Sub1 Custom Module/DemoWS:DemoSmartForm:startProcess")</code>
   * </pre>
   *
   * <br/>
   *
   *
   * @param startName the name of the startElement that should be triggered. For a &lt;a
   *        href="javascript:IHtmlDialogContext.current().startRef('start')"/&gt; you need to specify just the 'start'
   *        name here.
   * @return html.ref value so that onClick html.href="html.ref" starts the desired process.
   */
  @PublicAPI
  WebLink startLink(String startName);

  /**
   * Creates a reference that triggers the start with the given name.
   *
   * @deprecated named to poorly. Use {@link #startLink(String)} instead.
   * @param startName the name of the start
   * @return html.ref
   */
  @PublicAPI
  @Deprecated(since = "8.0")
  String startref(String startName);

  /**
   * A <code>html.startInFrameRef</code> needs to be the value of an HTML <code>onclick</code>. This generates a
   * complete JavaScript line for onclick events.
   * <p>
   * For more details, please read the associated documentation for the <code>html.startInFrameRef</code> tag.
   * </p>
   *
   * @param processElementName the name of a start that should be triggered
   * @return a complete JavaScript line omitting the <code>onclick</code> event
   */
  @PublicAPI
  String startInFrameRef(String processElementName);

  /**
   * A startInFrameLink is only compatible to the onclick attribute and loads additional resources AJAX into the parent
   * iFrame, to start any ivy-process directly in the context of this session.
   * <p>
   * For more user information and samples read the associated documentation for the html.view startInFrameRef.
   * </p>
   *
   * <p>
   * For a sample read the description of startLink of this class.
   * </p>
   *
   * @param processElementName the name of a start that should be triggered
   * @return a complete JavaScript line omitting the <code>onclick</code> event
   */
  @PublicAPI
  WebLink startInFrameLink(String processElementName);

  /**
   * Creates a URL encoded html.ref link that is designed to be embedded inside an html.href in the forms dialog. The
   * link will trigger an ivy request with the corresponding named task event.
   *
   * <p>
   * Important note: If you are migrating from Apache Wicket to Jakarta Faces be aware that Faces need a valid
   * html.definition in order to be able to handle Ajax commands. Apache Wicket was not needing a valid
   * html.definition for that. Faces need the full form definition because of the JSF component tree which needs to have
   * defined form fields. This is needed to do exception handling properly. Therefore you must make sure that you add a
   * html.definition to your html page for new or adapted html based applications that includes task el.link*
   * expressions. Otherwise Ajax commands and open modal pages will not work properly.
   * </p>
   *
   * @deprecated use {@link #taskListLink()} or {@link ITask#startElementWeblink()}
   * @param task the task to start
   * @return html.ref link to start the task
   */
  @PublicAPI
  @Deprecated(since = "9.1")
  String taskStartRef(ITask task);

  /**
   * Creates a URL encoded html.ref link that is designed to be embedded inside an html.href in the forms dialog. The
   * link will trigger an ivy request with the corresponding named task event.
   *
   * @deprecated named to poorly. Use {@link #taskStartRef(ITask)} instead.
   * @param task the task to start
   * @return html.ref link to start the task
   */
  @PublicAPI
  @Deprecated(since = "8.0")
  String taskstartref(ITask task);

  /**
   * Creates a URL encoded html.ref link that is designed to be embedded inside an html.href in a web portal page that
   * is loaded inside a page frame. The link will trigger an ivy request with the corresponding named task event. The
   * resulting form is opened inside the frame of the web page.
   *
   * @deprecated use {@link #taskListLink()} or {@link ITask#startElementWeblink()}
   * @param task the task to start
   * @return html.ref link to start the task
   */
  @PublicAPI
  @Deprecated(since = "9.1")
  String taskStartInFrameRef(ITask task);

  /**
   * Creates a reference to the given content object.
   *
   * @deprecated use {@link #coLink(ContentObject)}
   * @param contentObject the content object
   * @return html.ref link to the content object
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String coref(ContentObject contentObject);

  /**
   * Creates a weblink to the given content object.
   *
   * @param contentObject the content object
   * @return weblink
   */
  @PublicAPI
  WebLink coLink(ContentObject contentObject);

  /**
   * Creates a reference to the content object with the given uri.
   *
   * @deprecated use {@link #coLink(String)}
   * @param contentObjectUri the uri of the content object
   * @return html.ref link to the content object
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String coref(String contentObjectUri);

  /**
   * Creates a weblink to the content object with the given uri.
   *
   * @param contentObjectUri the uri of the content object
   * @return weblink
   */
  @PublicAPI
  WebLink coLink(String contentObjectUri);

  /**
   * Creates a reference to the given web resource.
   *
   * @param resource the web resource
   * @return reference to the web resource
   */
  @PublicAPI
  String wr(String resource);

  /**
   * @return always an empty string
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  default String getCurrentContentPageUri()
  {
    // This returns a constant whatever the session, request or project.
    return "";
  }

  /**
   * Computes a ivy link to render the Tasklist within an iFrame context.
   *
   * @see "editor content link in Toolbox"
   *
   * @return weblink
   */
  @PublicAPI
  WebLink taskListLink();

  /**
   * Computes a ivy link to render the ProcessStartlist within an iFrame context.
   *
   * @see "editor content link in Toolbox"
   * @return weblink
   */
  @PublicAPI
  WebLink processStartListLink();

  /**
   * Creates an URL that is designed to be embedded inside an href in the forms dialog. The link will trigger an ivy
   * request displaying the user's task list (inbox).
   *
   * @deprecated use {@link #taskListLink()}
   * @return html.ref link to the tasklist page
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String taskListRef();

  /**
   * Creates an URL that is designed to be embedded inside an href in the forms dialog. The link will trigger an ivy
   * request displaying the user's start list.
   *
   * @deprecated use {@link #processStartListLink()}
   * @return html.ref link to the processstartlist page
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String processStartListRef();

  /**
   *
   * @deprecated use {@link #appHomeLink()}
   *
   * @return a html-page that displays the applicationHomePage - if a startable element in your application has a
   *         configured web-user-dialog using the 'applicationHomePage' in your processes
   *         configuration-->Configure-->Dialog tab
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String applicationHomeRef();

  /**
   * @return the url that displays the html-page that displays the applicationHomePage (if a startable element in your
   *         application has a configured web-user-dialog using the applicationhomepage)
   */
  @PublicAPI
  @Deprecated(since = "12.0.10")
  WebLink applicationHomeLink();

  /**
   * This link adds a link to the Application-Home page. If no "process.html" is configured as "Application-Home-Page"
   * it will add the "page not found"
   *
   * @return a html-page that displays the applicationHomePage - if a startable element in your application has a
   *         configured web-user-dialog using the 'applicationHomePage' in your processes
   *         configuration-->Configure-->Dialog tab
   */
  @PublicAPI
  WebLink appHomeLink();

  /**
   * Creates a weblink to load a new page of the ivy project associated with the current web-request.<br>
   * <b>Default html-dialog</b> for the config, means the process.html of current app, or if process.html not exists the
   * login-page<br>
   * if no other html-pages are configured.<br>
   * <br>
   * <b>Be aware:</b> This link does NOT RENDER IN AN IFRAME, when the content-link specifies the invocation in an
   * iFrame. So avoid a endless-nesting of iFrames inside the taskList.<br>
   *
   * @return (project.html|login.html)?app...
   */
  @PublicAPI
  WebLink appBaseLink();

  /**
   * Creates the base weblink of the current context.
   *
   * @return weblink
   */
  @PublicAPI
  WebLink baseLink();

  /**
   * This will add the base-link to load "/ivy/content/iFrame/inFrame.html"+"?app={" + session.getApplicationName() +
   * "}&pmv="+pmv.processModelVersion() +"&taskuuid=***" or the baseUil with "IVY_TASK=***".<br>
   * <b>Be aware:</b> This link DOES RENDER IN AN IFRAME, always!!! So avoid a endless-nesting of iFrames inside the
   * taskList.<br>
   *
   * @return the inFrame.html of the home dialog
   */
  @PublicAPI
  WebLink homeLink();

  /**
   * Creates a url to load the related page-view in the same context. It's a engine url which can be called directly in
   * a new tab.<br>
   * This url looks like this:<br>
   * /&lt;IVY_ENGINE&gt;/portal/login.html?&lt;viewKey-encrypted&gt; and depends on the configured LegacyURLStrategy in
   * the context.<br>
   * Means depends from a session and needs the web-user must be logged-in.
   *
   *
   * @param viewKey - the viewKey must match with a name given in the viewReference of the related process The
   *        requirement is that this process has to be startable
   * @return weblink
   */
  @PublicAPI
  WebLink viewLink(String viewKey);

  /**
   * Creates a weblink that is designed to be embedded inside an href in the forms dialog. The link will trigger an ivy
   * request displaying the login page.<br>
   *
   * @return weblink
   */
  @PublicAPI
  WebLink loginLink();

  /**
   * Creates a weblink to display the user notification settings. This link should only be used for authenticated
   * sessions
   *
   * @return weblink
   */
  @PublicAPI
  WebLink userNotificationSettingsLink();

  /**
   * Creates an url links that is designed to be embedded inside an href in the forms dialog. The link will trigger an
   * ivy request displaying the login page.<br>
   *
   * @deprecated use {@link #loginLink()}
   * @return html.ref link to the login page
   */
  @PublicAPI
  @Deprecated(since = "11.3")
  String loginRef();

  /**
   * Creates a tiny button with a title for the "Buttons" group of the Editor.<br>
   *
   * <pre>
   * &lt;html:button var="note" id="MyNote" action="MyNote:trigger" label="Note" icon="pagelines" fit="true" title="Some note for my Note"/&gt;
   *      ||
   *      ||
   *      ^^ Just to make sure that your are not binding the label /value to something visible
   *           &lt;script type="text/javascript"&gt;
   *           function triggerTaskNote(startRef) {
   *                  var hiddenEntryButton = document.getElementById("MyNote");
   *                  var clientId = hiddenEntryButton.getAttribute("data-clientId");
   *                  var hiddenButton =
   *                      document.getElementById(clientId);
   *                  hiddenButton.onclick = startRef;
   *                  hiddenButton.click();
   *             }
   *           &lt;/script&gt;
   * </pre>
   */
  @Deprecated(since = "9.3", forRemoval = true)
  String tb(String refName);

  /* Form helper methods */

  /**
   * Creates a check box for a smart form.
   *
   * @deprecated simply use html checkboxes instead
   * @param name the name of the check box
   * @param label the label of the check box
   * @return formatted html checkbox
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkbox(String name, String label);

  /**
   * Creates a check box for a smart form.
   *
   * @deprecated simply use html checkboxes instead
   * @param name the name of the check box
   * @param label the label of the check box
   * @param value the value of the check box in the form
   * @return formatted html checkbox
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkbox(String name, String label, String value);

  /**
   * Creates a menu for a smart form.
   *
   * @deprecated simply use html select instead
   * @param name the name of the menu
   * @param label the label of the menu
   * @param size the size of the menu
   * @param options a semicolon separated string of options for the menu (name,value)
   * @return formatted and fully functional html menu element
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String menu(String name, String label, int size, String options);

  /**
   * Creates a menu for a smart form.
   *
   * @deprecated simply use html select instead
   * @param name the name of the menu
   * @param label the label of the menu
   * @param size the size of the menu
   * @param options a semicolon separated string of options for the menu (name,value)
   * @param selected the selected value string
   * @return formatted and fully functional html menu element
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String menu(String name, String label, int size, String options, String selected);

  /**
   * Creates radio menu for a smart form.
   *
   * @deprecated simply use html select instead
   *
   * @param name the name of the menu
   * @param label the label of the menu
   * @param options a semicolon separated string of options for the menu (name,value)
   * @return formatted and fully functional html radio menu element
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String radioselection(String name, String label, String options);

  /**
   * Creates radio menu for a smart form.
   *
   * @deprecated simply use html select instead
   * @param name the name of the menu
   * @param label the label of the menu
   * @param size the size of the menu which should be the number of rows in the menu to display (see comment in before
   *        mentioned html select documentation)
   * @param options a semicolon separated string of options for the menu (name,value)
   * @return formatted and fully functional html radio menu element
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String radioselection(String name, String label, int size, String options);

  /**
   * Creates radio menu for a smart form.
   *
   * @deprecated simply use html select instead
   *
   * @param name the name of the menu
   * @param label the label of the menu
   * @param noOfVisibleRows the size of the menu which should be the number of rows in the menu to display (see comment
   *        in before mentioned html select documentation)
   * @param options a semicolon separated string of options for the menu (name,value)
   * @param selected the initially selected String
   * @return formatted and fully functional html radio menu element
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String radioselection(String name, String label, int noOfVisibleRows, String options, String selected);

  /**
   * Creates checkbox menu for a smart form.
   *
   * @deprecated simply use html select instead
   *
   * @param name the name of the menu
   * @param label the label of the menu
   * @param options a semicolon separated string of options for the menu (name,value)
   * @return formatted and fully functional html checkbox menu element
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkboxselection(String name, String label, String options);

  /**
   * Creates checkbox menu for a smart form.
   *
   * @deprecated simply use html select instead
   *
   * @param name the name of the menu
   * @param label the label of the menu
   * @param noOfVisibleRows the size of the menu which should be the number of rows in the menu to display (see comment
   *        in before mentioned html select documentation)
   * @param options a semicolon separated string of options for the menu (name,value)
   * @return formatted and fully functional html checkbox menu element
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkboxselection(String name, String label, int noOfVisibleRows, String options);

  /**
   * Creates checkbox menu for a smart form.
   *
   * @deprecated simply use html select instead
   * @param name the name of the menu
   * @param label the label of the menu
   * @param noOfVisibleRows the size of the menu which should be the number of rows in the menu to display (see comment
   *        in before mentioned html select documentation)
   * @param options a semicolon separated string of options for the menu (name,value)
   * @param selected the initially selected String
   * @return formatted and fully functional html checkbox menu element
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkboxselection(String name, String label, int noOfVisibleRows, String options, String selected);

  /**
   * This method escapes strings so that they are friendly to be part of html tags. <br>
   * Method expect a string and returns a formatted string. <br>
   * Replaces following characters:
   * <table border="1">
   * <tr>
   * <td>From</td>
   * <td>\</td>
   * <td>/</td>
   * <td>;</td>
   * <td>_</td>
   * <td>-</td>
   * <td>.</td>
   * <td>,</td>
   * <td>:</td>
   * <td>!</td>
   * <td>[</td>
   * <td>]</td>
   * <td>{</td>
   * <td>}</td>
   * <td>(</td>
   * <td>)</td>
   * <td>$</td>
   * <td>ä</td>
   * <td>ö</td>
   * <td>ü</td>
   * <td>Ä</td>
   * <td>Ö</td>
   * <td>Ü</td>
   * <td>é</td>
   * <td>''</td>
   * </tr>
   * <tr>
   * <td>To &nbsp; </td>
   * <td>&#92;</td>
   * <td>&#47;</td>
   * <td>&#59;</td>
   * <td>&#95;</td>
   * <td>&#45;</td>
   * <td>&#46;</td>
   * <td>&#44;</td>
   * <td>&#58;</td>
   * <td>&#33;</td>
   * <td>&#91;</td>
   * <td>&#93;</td>
   * <td>&#123;</td>
   * <td>&#125;</td>
   * <td>&#40;</td>
   * <td>&#41;</td>
   * <td>&#36;</td>
   * <td>&#228;</td>
   * <td>&#246;</td>
   * <td>&#252;</td>
   * <td>&#196;</td>
   * <td>&#214;</td>
   * <td>&#220;</td>
   * <td>&#233;</td>
   * <td>&#39;</td>
   * </tr>
   * </table>
   *
   * @param o the object (must be a string!)
   * @return the same string with replaced characters
   */
  @PublicAPI
  String escape(Object o);

  /**
   * This method escapes strings so that they are friendly to be part of html tags. <br>
   * Method expect a string and returns a formatted string. <br>
   * Replaces following characters:
   * <table border="1">
   * <tr>
   * <td>From</td>
   * <td>\</td>
   * <td>/</td>
   * <td>;</td>
   * <td>_</td>
   * <td>-</td>
   * <td>.</td>
   * <td>,</td>
   * <td>:</td>
   * <td>!</td>
   * <td>[</td>
   * <td>]</td>
   * <td>{</td>
   * <td>}</td>
   * <td>(</td>
   * <td>)</td>
   * <td>$</td>
   * <td>ä</td>
   * <td>ö</td>
   * <td>ü</td>
   * <td>Ä</td>
   * <td>Ö</td>
   * <td>Ü</td>
   * <td>é</td>
   * <td>''</td>
   * </tr>
   * <tr>
   * <td>To &nbsp; </td>
   * <td>&#92;</td>
   * <td>&#47;</td>
   * <td>&#59;</td>
   * <td>&#95;</td>
   * <td>&#45;</td>
   * <td>&#46;</td>
   * <td>&#44;</td>
   * <td>&#58;</td>
   * <td>&#33;</td>
   * <td>&#91;</td>
   * <td>&#93;</td>
   * <td>&#123;</td>
   * <td>&#125;</td>
   * <td>&#40;</td>
   * <td>&#41;</td>
   * <td>&#36;</td>
   * <td>&#228;</td>
   * <td>&#246;</td>
   * <td>&#252;</td>
   * <td>&#196;</td>
   * <td>&#214;</td>
   * <td>&#220;</td>
   * <td>&#233;</td>
   * <td>&#39;</td>
   * </tr>
   * </table>
   *
   * @param aString the input string
   * @return the same string with replaced characters
   */
  @PublicAPI
  String escape(String aString);

  /**
   * Creates a single date; multiple date picker for a smart form. Please use
   * {@link #getDate(String)} to get its selected date.
   * <p>
   * <b>Example:</b><br/>
   * vm:<br/>
   * <code>
   * $!hc.datepicker("DateBean.date")
   * </code>
   * </p>
   *
   * @deprecated simply use native html input type="date" instead
   * @param userSelectedDatesField a variable name typically within a velocity data structure aka a bean does fully
   *        support multidates: let his name end with an "s": DateBean.dates
   * @return formatted html table row
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String datepicker(String userSelectedDatesField);

  /**
   * Get a selected date from a date picker for a smart form.
   *
   * @param userSelectedDatesField - the JavaBeanField name of a JavaBean field aka a date picker.
   * @return the selected date of a date picker
   */
  String getDate(String userSelectedDatesField);

  /**
   * Get a user entered value.
   *
   * @param field a field name. pass all members separated by dot
   * @return the content in the field or null if no field value was found.
   */
  @PublicAPI
  String getFormValue(String field);

  /**
   * Same as {@link #getFormValue(String)} but effectively replaces null with a given default.
   *
   * @param field the field name you want to query for. pass all members separated by dot
   * @param defaultIfNull default string to return if this field has <code>null</code> as value
   * @return either field content or given default
   */
  @PublicAPI
  String getFormValue(String field, String defaultIfNull);

  /**
   * Returns the current {@link IHtmlDialogContext}.
   *
   * @return the current context.
   *         May be {@code null} when no session or project for the current request is available
   */
  @PublicAPI
  public static IHtmlDialogContext current()
  {
    // This is the same lookup and null rule as HtmlDialogContextFactory.createHtmlDialogContext(),
    // so a change to either should be made in both.
    var session = ISession.current();
    var request = IRequest.current();
    var project = Project.current();
    if (session == null || project == null)
    {
      return null;
    }
    // A fresh context is returned on each call and bound to the session, request and project
    // current at that moment.
    return new HtmlDialogContext(session, request, project);
  }
}
