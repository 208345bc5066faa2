package ch.veltavan.ivy.maven.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the .classpath file in a project root and returns its lib entries as paths prefixed with
 * that root.
 */
public class IvyProjectClassPathResolver {
	
	
	public static List<String> getLibsPath(String projectRootPath) throws ParserConfigurationException, SAXException, IOException {
		//The list to store the found jars
		ArrayList<String> libs = new ArrayList<String>();
		
		// A blank root or a missing .classpath gives an empty list rather than an error.
		if(projectRootPath == null || projectRootPath.trim().length() == 0) {
			return libs;
		}
		
		//Get the .classpath file
		File classPathFile = new File(projectRootPath +"/.classpath");
		
		//Check that it is an existing file
		if(!classPathFile.isFile()) {
			Logger.getLogger(IvyProjectClassPathResolver.class.getName()).log(Level.INFO, "No .classpath file found in {0}",  projectRootPath +"/.classpath");
			return libs;
		}
		
		//Create the parser, without DTD and external entity processing
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Any DOCTYPE makes parse throw SAXException, so a file that declares a DTD is rejected
		// rather than read.
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		
		//Get the xml file as document
		Document doc = dBuilder.parse(classPathFile);
		
		doc.getDocumentElement().normalize();
		
		//Get the classpathentry nodes
		NodeList nodes = doc.getElementsByTagName("classpathentry");
		
		//For all the found nodes check that it is a lib kind and get the path
		for(int i = 0; i < nodes.getLength(); i++) {
			//Get the node
			Node node = nodes.item(i);			
			//Get the attributes of the node
			Node kind = node.getAttributes().getNamedItem("kind");
			Node path = node.getAttributes().getNamedItem("path");
			//If it is a lib get the path
			if(kind != null && path != null) {
				// kind is compared trimmed and case-insensitively; entries lacking kind or path
				// are skipped.
				if(kind.getNodeValue().trim().equalsIgnoreCase("lib")) {
					
					if(path.getNodeValue().trim().length() > 0) {
						// The path is joined untrimmed with '/', e.g. root /ws/p and path
						// lib/a.jar give /ws/p/lib/a.jar.
						libs.add(projectRootPath +"/" + path.getNodeValue());
						Logger.getLogger(IvyProjectClassPathResolver.class.getName()).log(Level.INFO, "found lib in project: {0}", path.getNodeValue());
					}
				}
			}
		}
		
		return libs;
	}

}
