// Stand-in for the maker's event types: a document event, whose document holds one element.
package fr.belmerix.gind.eventtype;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class GJaxbPutDocumentEvent {
	@XmlElement(namespace = "http://www.emac.gind.fr/EventType")
	private Document document = null;

	public Document getDocument() {
		return document;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Document {
		@XmlAnyElement
		private Object any = null;

		public Object getAny() {
			return any;
		}
	}
}
