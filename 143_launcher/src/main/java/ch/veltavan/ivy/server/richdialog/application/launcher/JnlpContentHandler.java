package ch.veltavan.ivy.server.richdialog.application.launcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * Collects the application-desc main class and the argument texts of one JNLP document during a
 * SAX parse. Results are read after parsing finishes.
 */
class JnlpContentHandler implements ContentHandler
{
///////////////////////
// member variables
///////////////////////

    /**
     * The main class for the application.
     */
    private String applicationMainClass;
    
    /**
     * The application arguments
     */
    private List<String> applicationArguments = new ArrayList<String>();

    /** Temporary string builder for element states. */
    private StringBuilder text;

////////////////////////
// package operations
////////////////////////

    /**
     * Returns the application arguments.
     *
     * @return  the application arguments.
     */
    String[] getApplicationArguments()
    {
        return applicationArguments.toArray(new String[applicationArguments.size()]);
    }

    /**
     * Get the main method of the application.
     *
     * @return                  the main method of the application.
     *
     * @throws Exception        if main method could not be found.
     */
    Method getApplicationMainMethod() throws Exception
    {
        if (applicationMainClass == null)
            throw new Exception("Application main class not defined"); 

        Class<?> mainClass = Class.forName(applicationMainClass);
        // getMethod sees public methods only, inherited ones included. Whether the method is
        // static is not checked here.
        Method mainMethod = mainClass.getMethod("main", String[].class);

        if (mainMethod == null)
            throw new Exception("Main method not defined");

        return mainMethod;
    }
    
////////////////////////
// implement ContentHandler
////////////////////////

	public void characters(char[] chars, int start, int length)
    {
	    // text is non-null only between an argument start and end tag, so all other character data
	    // is dropped.
	    if (text != null)
	    {
	        text.append(chars, start, length);
	    }
    }

	public void endDocument()
    {
	    // no-op
    }

	public void endElement(String uri, String localName, String qName)
    {
        // The text is added as-is, whitespace included. An empty argument element adds an empty
        // string.
        if (qName.equals("argument"))
        {
            applicationArguments.add(text.toString());
            text = null;
        }
    }

	public void endPrefixMapping(String prefix)
    {
	    // no-op
    }

	public void ignorableWhitespace(char[] chars, int start, int length)
    {
	    // no-op
    }

	public void processingInstruction(String target, String data)
    {
	    // no-op
    }

	public void setDocumentLocator(Locator locator)
    {
	    // no-op
    }

	public void skippedEntity(String name)
    {
	    // no-op
    }

	public void startDocument()
    {
	    // no-op
    }

	public void startElement(String uri, String localName, String qName, Attributes atts)
    {
	    // Matches on qName only. A later application-desc overwrites the main class, and a missing
	    // main-class attribute leaves it null.
	    if (qName.equals("application-desc"))
        {
            applicationMainClass = atts.getValue("main-class");
        }
	    
	    if (qName.equals("argument"))
	    {
	        text = new StringBuilder();
	    }
    }
     
 	public void startPrefixMapping(String prefix, String uri)
    {
	    // no-op
    }
}
