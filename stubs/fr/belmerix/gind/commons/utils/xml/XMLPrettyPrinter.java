// Stand-in for the maker's common library: prints a DOM node as indented XML text.
package fr.belmerix.gind.commons.utils.xml;

import fr.belmerix.gind.commons.utils.lang.UncheckedException;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XMLPrettyPrinter {
	public static String print(Node node) {
		return print(node, true);
	}

	static String print(Node node, boolean indent) {
		if (node == null) {
			return "null";
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new UncheckedException(e);
		}
	}
}
