package ch.veltavan.ivy.scripting.vars;

/**
 * Member names of the 'ivy' variable, written without the 'ivy.' prefix.
 */
public interface IvyMemberNames
{
  String CM = "cm";
  String CMS = "cms";
  String PERSISTENCE = "persistence";
  String VAR = "var";
  String HTML = "html";
  String DATACACHE = "datacache";
  String WF = "wf";
  String SESSION = "session";
  String TASK = "task";
  String CASE = "case";
  String SECURITY = "security";
  String CAL = "cal";
  String LOG = "log";
  String REQUEST = "request";
  String RESPONSE = "response";
  String EXTENSIONS = "extensions";
}
