// Stand-in for the maker's marshaller library: JAXB unmarshalling of a DOM document to a given class.
package fr.belmerix.gind.marshaller;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;

public class SOAJAXBContext {
	private static final SOAJAXBContext INSTANCE = new SOAJAXBContext();

	public static SOAJAXBContext getInstance() {
		return INSTANCE;
	}

	public Object unmarshallDocument(Document document, Class<?> type) throws JAXBException {
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(document, type).getValue();
	}
}
