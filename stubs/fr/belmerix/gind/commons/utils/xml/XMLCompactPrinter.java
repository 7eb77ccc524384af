// Stand-in for the maker's common library: prints a DOM node as XML text on one line.
package fr.belmerix.gind.commons.utils.xml;

import org.w3c.dom.Node;

public class XMLCompactPrinter {
	public static String print(Node node) {
		return XMLPrettyPrinter.print(node, false);
	}
}
