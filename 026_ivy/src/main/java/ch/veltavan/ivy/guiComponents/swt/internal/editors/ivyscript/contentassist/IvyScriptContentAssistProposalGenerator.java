/*
 * Builds content-assist proposals for package, type and constructor completion in an IvyScript
 * editor by running JDT workspace searches and wrapping the hits as proposal objects. Each public
 * entry point cuts a prefix from the text before the cursor and searches for it: getTypeProposals
 * handles types and getPackageProposals handles packages. It then turns the hits into proposals,
 * sorts them, and drops neighbouring entries that share a name. Constructor completion adds a
 * step: it resolves the found type names through the project's thread-local IvyScript class
 * repository and turns the constructors of each resolved class into proposals. The project, editor
 * mode, tab hoppers and viewer given at construction are shared by the proposals created here.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.search.PackageSearchRequestor;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.search.TypeRequestor;
import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper.IvyScriptEditorHelper;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.internal.core.search.BasicSearchEngine;
import org.eclipse.jdt.internal.corext.util.SearchUtils;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

@SuppressWarnings("restriction")
public class IvyScriptContentAssistProposalGenerator
{
  /**
   * Orders proposals by getName with String.compareTo, which is case-sensitive, so uppercase names
   * sort before lowercase ones; removeDuplicate depends on this order to bring equal names next to
   * each other.
   */
  private class CompletionProposalComparator
          implements java.util.Comparator<IIvyScriptCompletionProposal>
  {

    @Override
    public int compare(IIvyScriptCompletionProposal o1, IIvyScriptCompletionProposal o2)
    {
      String match1 = o1.getName();
      String match2 = o2.getName();

      return match1.compareTo(match2);
    }
  }

  /**
   * Ranks proposals whose fully qualified name equals the desired type name ahead of all others,
   * then orders the rest by getNameToSortAfter.
   */
  private class ConstructorProposalComparator implements Comparator<ICompletionProposal>
  {
    private String fDesiredTypeName;

    public ConstructorProposalComparator(String typeName)
    {
      fDesiredTypeName = typeName;
    }

    @Override
    public int compare(ICompletionProposal o1, ICompletionProposal o2)
    {
      // These casts hold because this private comparator is used only in
      // createCompletionProposalsFromConstructorList, whose list contains nothing but
      // IvyScriptIvyConstructorCompletionProposal instances.
      IvyScriptIvyConstructorCompletionProposal c1 = (IvyScriptIvyConstructorCompletionProposal) o1;
      IvyScriptIvyConstructorCompletionProposal c2 = (IvyScriptIvyConstructorCompletionProposal) o2;

      boolean desired1 = c1.getFullQualifiedName().equals(fDesiredTypeName);
      boolean desired2 = c2.getFullQualifiedName().equals(fDesiredTypeName);
      // Example: with desired type "a.B", a proposal for "a.B" returns -1 against one for "c.D",
      // whatever their sort names are.
      if (desired1 != desired2)
      {
        return desired1 ? -1 : 1;
      }

      String match1 = c1.getNameToSortAfter();
      String match2 = c2.getNameToSortAfter();

      return match1.compareTo(match2);

    }
  }

  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptContentAssistProposalGenerator.class);

  /**
   * May be null; in that case type items come out null and are skipped, and no constructors are
   * looked up.
   */
  private IIvyProject fProject;

  /**
   * May be null, in which case proposals are created with expression set to false.
   */
  private IIvyScriptEditorModus fModus;
  /**
   * Handed unchanged to each constructor proposal, together with fSourceViewer; package and type
   * proposals do not receive them.
   */
  private List<MethodsParameterTabHopper> fMethodsParameterTabHoppers;
  private ITextViewer fSourceViewer;

  public IvyScriptContentAssistProposalGenerator(IIvyProject project, IIvyScriptEditorModus modus,
          List<MethodsParameterTabHopper> methodsParameterTabHandler, ITextViewer viewer)
  {
    fProject = project;
    fModus = modus;
    fMethodsParameterTabHoppers = methodsParameterTabHandler;
    fSourceViewer = viewer;
  }

  /**
   * Returns constructor proposals for the prefix before offset or, when that prefix is empty, for
   * the fully qualified typeName. Each proposal replaces replacementLength characters starting at
   * replacementOffset. Returns an empty list when both are empty.
   */
  public ArrayList<IIvyScriptCompletionProposal> getIvyConstructorProposalList(String documentText,
          String packageName,
          int searchPattern,
          int offset,
          String typeName,
          int replacementOffset)
  {

    String prefix = IvyScriptEditorHelper.getPrefixToSearch(documentText, offset);
    // A trailing '(' marks the type name as complete, so it is dropped and only an exact name
    // match is searched; "ArrayList(" becomes prefix "ArrayList" with a replacement length of 9.
    if (prefix.endsWith("("))
    {
      prefix = prefix.substring(0, prefix.length() - 1);
      searchPattern = SearchPattern.R_EXACT_MATCH;
    }

    // Measured before the typeName fallback below, so in that case the replacement length is 0.
    int replacementLength = prefix.length();

    if (prefix.equals("") && typeName.equals(""))
    {
      return new ArrayList<IIvyScriptCompletionProposal>();
    }

    // Example: typeName "java.util.ArrayList" gives prefix "ArrayList" and packageName
    // "java.util.ArrayList", which getTypeProposals cuts back to "java.util".
    if (!typeName.equals("") && prefix.equals(""))
    {

      prefix = typeName.substring(typeName.lastIndexOf(".") + 1, typeName.length());
      packageName = typeName;
      searchPattern = SearchPattern.R_EXACT_MATCH;
    }

    TypeRequestor typeProposalRequestor = getTypeProposals(prefix, packageName, searchPattern);

    ArrayList<char[]> packageNameList = typeProposalRequestor.getPackageNameList();
    ArrayList<char[]> simpleTypeNameList = typeProposalRequestor.getSimpleTypeNameList();
    // getIvyConstructors pairs the package and simple-name lists by index.
    List<IIvyConstructor> ivyConstructorList = getIvyConstructors(packageNameList, simpleTypeNameList);

    // typeName goes to the comparator so that the requested type's constructors are listed first.
    return createCompletionProposalsFromConstructorList(ivyConstructorList,
            replacementOffset, replacementLength, typeName);

  }

  /**
   * Proposes types whose names start with the prefix; an empty prefix or a lone "." returns an
   * empty list without searching.
   */
  public ArrayList<IIvyScriptCompletionProposal> getTypeProposalList(String documentText,
          String packageName,
          int offset,
          int replacementOffset)
  {
    String prefix = IvyScriptEditorHelper.getPrefixToSearch(documentText, offset);

    if (prefix.equals("")
            || prefix.equals("."))
    {
      return new ArrayList<IIvyScriptCompletionProposal>();
    }

    int replacementLength = prefix.length();

    TypeRequestor typeProposalRequestor = getTypeProposals(prefix, packageName, -1);

    ArrayList<char[]> simpleTypeNameList = typeProposalRequestor.getSimpleTypeNameList();
    ArrayList<char[]> packageNameList = typeProposalRequestor.getPackageNameList();

    return createCompletionProposalFromTypeList(simpleTypeNameList,
            packageNameList, replacementOffset, replacementLength);
  }

  /**
   * Like the other overload, but the caller chooses the JDT match rule, and only an empty prefix
   * short-circuits.
   */
  public ArrayList<IIvyScriptCompletionProposal> getTypeProposalList(String documentText,
          String packageName,
          int offset,
          int searchPattern,
          int replacementOffset)
  {
    String prefix = IvyScriptEditorHelper.getPrefixToSearch(documentText, offset);

    if (prefix.equals(""))
    {
      return new ArrayList<IIvyScriptCompletionProposal>();
    }

    int replacementLength = prefix.length();

    TypeRequestor typeProposalRequestor = getTypeProposals(prefix, packageName, searchPattern);

    ArrayList<char[]> simpleTypeNameList = typeProposalRequestor.getSimpleTypeNameList();
    ArrayList<char[]> packageNameList = typeProposalRequestor.getPackageNameList();

    return createCompletionProposalFromTypeList(simpleTypeNameList,
            packageNameList, replacementOffset, replacementLength);
  }

  /**
   * Proposes workspace packages whose names start with the prefix; an empty prefix or a lone "."
   * returns an empty list without searching.
   */
  public ArrayList<IIvyScriptCompletionProposal> getPackageProposalList(String documentText,
          int offset,
          int replacementOffset)
  {
    String prefix = IvyScriptEditorHelper.getPrefixToSearch(documentText, offset);

    if (prefix.equals("")
            || prefix.equals("."))
    {
      return new ArrayList<IIvyScriptCompletionProposal>();
    }

    int replacementLength = prefix.length();
    ArrayList<SearchMatch> packageProposals = getPackageProposals(prefix);

    return createCompletionProposalFromPackageList(packageProposals, replacementOffset, replacementLength);
  }

  /**
   * Runs a JDT type-name search over the workspace and returns the requestor holding the hits. A
   * search error is logged, and the requestor is returned with whatever it collected. A
   * searchPattern of -1 selects prefix matching, and the package name must always match exactly.
   */
  public static TypeRequestor getTypeProposals(String prefix, String packageName, int searchPattern)
  {

    if (searchPattern == -1)
    {
      searchPattern = SearchPattern.R_PREFIX_MATCH;
    }

    // For nested classes the search finds too much,
    // so the part after the last . is removed.
    if (packageName != null
            && packageName.lastIndexOf(".") != -1)
    {
      packageName = packageName.substring(0, packageName.lastIndexOf("."));
    }

    // A qualified prefix replaces packageName entirely: "java.util.Li" searches package
    // "java.util" for types starting with "Li".
    if (prefix != null
            && prefix.lastIndexOf(".") != -1)
    {
      packageName = prefix.substring(0, prefix.lastIndexOf("."));
      prefix = prefix.substring(prefix.lastIndexOf(".") + 1, prefix.length());
    }

    // The monitor is a NullProgressMonitor, so the search cannot be cancelled from here; with
    // FORCE_IMMEDIATE_SEARCH it starts without waiting for indexing to finish, so the hits may be
    // incomplete.
    IProgressMonitor monitor = new NullProgressMonitor();

    TypeRequestor typeRequestor = new TypeRequestor();
    BasicSearchEngine engine2 = new BasicSearchEngine();
    monitor.setTaskName("searching");

    try
    {
      engine2.searchAllTypeNames(
              (packageName == null) ? null : packageName.toCharArray(),
              SearchPattern.R_EXACT_MATCH,
              (prefix == null) ? null : prefix.toCharArray(),
              searchPattern,
              IJavaSearchConstants.TYPE,
              BasicSearchEngine.createWorkspaceScope(), typeRequestor,
              IJavaSearchConstants.FORCE_IMMEDIATE_SEARCH, monitor);
    }
    catch (JavaModelException ex)
    {
      LOGGER.error("error while searching for types", ex);
    }

    return typeRequestor;
  }

  /**
   * Collects package declarations in the workspace whose names start with prefix; the appended "*"
   * lets "java.ut" match "java.util". Any exception is logged, and the list is returned with
   * whatever it holds at that point.
   */
  static ArrayList<SearchMatch> getPackageProposals(String prefix)
  {

    IProgressMonitor monitor = new NullProgressMonitor();

    ArrayList<SearchMatch> typeCompletions = new ArrayList<SearchMatch>();

    if (prefix.equals(""))
    {
      return typeCompletions;
    }

    // typeCompletions is handed to the requestor here, and that same list is the result.
    SearchRequestor requestor = new PackageSearchRequestor(typeCompletions);
    SearchEngine engine = new SearchEngine((WorkingCopyOwner) null);
    monitor.setTaskName("searching");

    SearchPattern pattern;
    pattern = SearchPattern.createPattern(prefix + "*", IJavaSearchConstants.PACKAGE,
            IJavaSearchConstants.DECLARATIONS, SearchPattern.R_PREFIX_MATCH);

    try
    {
      engine.search(pattern, SearchUtils.getDefaultSearchParticipants(),
              SearchEngine.createWorkspaceScope(), requestor, monitor);
    }
    catch (Exception ex)
    {
      LOGGER.error("problems during search for packages", ex);
    }
    return typeCompletions;
  }

  /**
   * Pairs the two lists by index k, so packageNameList must be at least as long as simpleNameList;
   * items come out null, and are skipped, when no project is set.
   */
  ArrayList<IIvyScriptCompletionProposal> createCompletionProposalFromTypeList(ArrayList<char[]> simpleNameList,
          ArrayList<char[]> packageNameList,
          int replacementOffset,
          int replacementLength)
  {
    ArrayList<IIvyScriptCompletionProposal> resultType = new ArrayList<IIvyScriptCompletionProposal>();

    for (int k = 0; k < simpleNameList.size(); k++)
    {
      IIvyScriptCompletionProposal proposal =
              createCompletitionProposalFromTypeListItem(
                      packageNameList.get(k),
                      simpleNameList.get(k),
                      replacementOffset,
                      replacementLength);

      if (proposal != null)
      {
        resultType.add(proposal);
      }

    }

    // Sorting must come before removeDuplicate, which only compares neighbouring entries.
    Collections.sort(resultType, new CompletionProposalComparator());

    resultType = removeDuplicate(resultType);
    return resultType;
  }

  private ArrayList<IIvyScriptCompletionProposal> createCompletionProposalsFromConstructorList(List<IIvyConstructor> ivyConstructorList,
          int replacementOffset, int replacementLength, String typeName)
  {
    ArrayList<IIvyScriptCompletionProposal> resultConstructor = new ArrayList<IIvyScriptCompletionProposal>();

    for (IIvyConstructor constructor : ivyConstructorList)
    {
      IIvyScriptCompletionProposal proposal =
              createCompletitionProposalFromConstructorListItem(
                      constructor,
                      replacementOffset,
                      replacementLength);

      if (proposal != null)
      {
        resultConstructor.add(proposal);
      }
    }

    // After this ordering, removeDuplicate keeps the first of each run of adjacent proposals with
    // equal getName values.
    Collections.sort(resultConstructor, new ConstructorProposalComparator(typeName));

    resultConstructor = removeDuplicate(resultConstructor);
    return resultConstructor;
  }

  ArrayList<IIvyScriptCompletionProposal> createCompletionProposalFromPackageList(ArrayList<SearchMatch> packageList,
          int replacementOffset,
          int replacementLength)
  {
    ArrayList<IIvyScriptCompletionProposal> resultPackage = new ArrayList<IIvyScriptCompletionProposal>();
    for (int k = 0; k < packageList.size(); k++)
    {
      IIvyScriptCompletionProposal proposal = createCompletitionProposalFromPackageListItem(packageList.get(k),
              replacementOffset, replacementLength);
      if (proposal != null)
      {
        resultPackage.add(proposal);
      }
    }

    Collections.sort(resultPackage, new CompletionProposalComparator());

    resultPackage = removeDuplicate(resultPackage);
    return resultPackage;
  }

  private IIvyScriptCompletionProposal createCompletitionProposalFromTypeListItem(char[] packageName,
          char[] simpleTypeName,
          int replacementOffset,
          int replacementLength)
  {
    if (fProject == null)
    {
      return null;
    }

    boolean expression = (fModus == null) ? false : fModus.isExpression();
    return new IvyScriptTypeCompletionProposal(replacementOffset, replacementLength, packageName, simpleTypeName,
            fProject, expression);
  }

  private IIvyScriptCompletionProposal createCompletitionProposalFromPackageListItem(SearchMatch match,
          int replacementOffset,
          int replacementLength)
  {
    // Package search matches carry IJavaElement elements; the element name, which is the dotted
    // package name, serves as the proposal's text, and its length is passed as well.
    IJavaElement pack = (IJavaElement) match.getElement();

    String displayText = pack.getElementName();

    IContextInformation info = new ContextInformation(displayText, ("context info for " + displayText));

    return new IvyScriptPackageCompletionProposal(
            displayText,
            replacementOffset,
            replacementLength,
            displayText.length(),
            displayText,
            info);
  }

  private IIvyScriptCompletionProposal createCompletitionProposalFromConstructorListItem(IIvyConstructor constructor,
          int replacementOffset, int replacementLength)
  {
    boolean expression = (fModus == null) ? false : fModus.isExpression();
    return new IvyScriptIvyConstructorCompletionProposal(replacementOffset, replacementLength, constructor, fProject,
            expression, fMethodsParameterTabHoppers, fSourceViewer);
  }

  /**
   * Resolves each found type through the repository bound to the calling thread. Names the
   * repository does not know are skipped. A class whose constructors fail with
   * NoClassDefFoundError is logged at debug level and left out, so the other classes still
   * contribute.
   */
  private List<IIvyConstructor> getIvyConstructors(ArrayList<char[]> packageNameList,
          ArrayList<char[]> simpleTypeNameList)
  {
    if (fProject == null)
    {
      return Collections.emptyList();
    }
    List<IIvyConstructor> ivyConstructors = new ArrayList<IIvyConstructor>();
    IIvyScriptClassRepository classRepository = fProject.getIvyScriptClassRepository()
            .getThreadLocalClassRepository();
    for (int i = 0; i<packageNameList.size(); i++)
    {
      // Example: package "java.util" and simple name "ArrayList" give "java.util.ArrayList".
      String fullTypeName = new String(packageNameList.get(i)) + "." + new String(simpleTypeNameList.get(i));
      IIvyClass<?> ivyClass = classRepository.getIvyClassForName(fullTypeName);
      if (ivyClass != null)
      {
        try
        {
          ivyConstructors.addAll(ivyClass.getConstructors());
        }
        catch (NoClassDefFoundError er)
        {
          LOGGER.debug("Could not load constructors of ivy class {0}", ivyClass, er);
        }
      }
    }
    return ivyConstructors;
  }

  /**
   * Keeps the first of each run of consecutive proposals with equal getName, so equal names that
   * are not adjacent both survive; an empty list is returned as is.
   */
  private ArrayList<IIvyScriptCompletionProposal> removeDuplicate(ArrayList<IIvyScriptCompletionProposal> list)
  {
    if (list.size() == 0)
    {
      return list;
    }

    ArrayList<IIvyScriptCompletionProposal> result = new ArrayList<IIvyScriptCompletionProposal>();

    IIvyScriptCompletionProposal currentItem = list.get(0);

    result.add(currentItem);

    for (int i = 1; i<list.size(); i++)
    {
      IIvyScriptCompletionProposal itemNext = list.get(i);

      if (!itemNext.getName().equals(currentItem.getName()))
      {
        currentItem = itemNext;
        result.add(currentItem);
      }
    }

    return result;
  }

  /**
   * Returns the text that ends at offset and reaches back over identifier characters, dots and '('
   * characters; empty text or offset 0 gives "". Example: "x = new java.util.Li" with offset 20
   * walks back to the space at index 7 and returns "java.util.Li". A whitespace character just
   * before offset gives "".
   */
  static String getPrefixToSearch(String documentText, int offset)
  {

    if (documentText.equals("")
            || offset == 0)
    {
      return "";
    }

    char c = documentText.charAt(offset - 1);
    int i = offset - 1;

    // The i > 0 guard stops the walk at index 0, so the loop never reads before the start of the
    // text.
    while (!Character.isWhitespace(c)
            && i > 0
            && (Character.isJavaIdentifierPart(c) || c == '.' || c == '('))
    {
      i--;
      c = documentText.charAt(i);
    }

    // The walk stopped on a character outside the prefix, so the result starts one after it; a
    // character at index 0 stays in only if it is an identifier part.
    if (Character.isWhitespace(c)
            || !Character.isJavaIdentifierPart(c))
    {
      i++;
    }
    return documentText.substring(i, offset);
  }

}
