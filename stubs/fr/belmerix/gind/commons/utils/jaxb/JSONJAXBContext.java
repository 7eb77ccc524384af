// Stand-in for the maker's common library: JSON binding of the JAXB classes, handed on to EclipseLink MOXy.
// The JSON is an object with one member named after the root element: { "task" : { "uuid" : "..." } }.
package fr.belmerix.gind.commons.utils.jaxb;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.eclipse.persistence.jaxb.MarshallerProperties;
import org.eclipse.persistence.jaxb.UnmarshallerProperties;

public class JSONJAXBContext {
	private static final JSONJAXBContext INSTANCE = new JSONJAXBContext();
	private JAXBContext context = null;

	public static JSONJAXBContext getInstance() {
		return INSTANCE;
	}

	public void addOtherObjectFactory(Class<?>[] objectFactories) throws JAXBException {
		context = JAXBContextFactory.createContext(objectFactories, null);
	}

	public String marshallAnyElement(Object element) throws JAXBException {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(MarshallerProperties.MEDIA_TYPE, "application/json");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter writer = new StringWriter();
		marshaller.marshal(element, writer);
		return writer.toString();
	}

	public Object unmarshall(String json, Class<?> type) throws JAXBException {
		Unmarshaller unmarshaller = context.createUnmarshaller();
		unmarshaller.setProperty(UnmarshallerProperties.MEDIA_TYPE, "application/json");
		return unmarshaller.unmarshal(new StreamSource(new StringReader(json)), type).getValue();
	}
}
