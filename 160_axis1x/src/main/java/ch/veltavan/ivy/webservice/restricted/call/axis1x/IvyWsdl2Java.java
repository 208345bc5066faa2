package ch.veltavan.ivy.webservice.restricted.call.axis1x;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.utils.CLArgsParser;
import org.apache.axis.utils.CLOption;
import org.apache.axis.wsdl.WSDL2Java;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.GeneratedFileInfo;

/**
 * Restricted-access warnings are suppressed because this class extends the Axis WSDL2Java tool.
 */
@SuppressWarnings("restriction")
public class IvyWsdl2Java extends WSDL2Java
{
	private GeneratedFileInfo generatedFileInfo = null;
	
	public GeneratedFileInfo getGeneratedJavaFiles()
	{
		// Stays null until ivyRun has finished, so the generated files can only be read after a
		// full run.
		if (this.generatedFileInfo == null)
		{
			throw new IllegalStateException("You must call ivyRun() before you can get the generated files");
		}
		return this.generatedFileInfo;
	}
	
	/**
	 * Get the java name from a QName, using the emitter of this tool.
	 */
	public String getJavaName(QName name)
	{
		// The cast assumes the parser inherited from WSDL2Java is an Emitter.
		return ((Emitter) parser).getJavaName(name);
	}
	
	/**
	 * Use this method instead of the run behavior of WSDL2Java, which is a bit
	 * different...
	 */
	public void ivyRun(String[] args) throws Exception
	{
		 CLArgsParser aCLArgsParser = new CLArgsParser(args, options);
		    // Fail the assertion on parsing errors, if there are any
		    if (aCLArgsParser.getErrorString() != null)
		      assert false : ("Wrong arguments fro the WSDL2Java tool: " + aCLArgsParser.getErrorString());

		    List<?> aCLArgs = aCLArgsParser.getArguments();
		    int nArgsCount = aCLArgs.size();

		    for (int i = 0; i < nArgsCount; ++i)
		    {
		      this.parseOption((CLOption) aCLArgs.get(i));
		    }

		    // Runs only after every option is applied, so it sees the complete option set.
		    validateOptions();

		    // If all is cool, proceed.
		    ((Emitter) parser).run(wsdlURI);
		    // Set only if run returns normally; if run throws, getGeneratedJavaFiles keeps
		    // throwing.
		    this.generatedFileInfo = ((Emitter)parser).getGeneratedFileInfo();
	}
}
