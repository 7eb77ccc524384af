// Stand-in for the maker's WS-Notification bindings: the Notify element with its NotificationMessage / Message / any content.
package gind.org.oasis_open.docs.wsn.b_2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.w3c.dom.Element;

@XmlRootElement(name = "Notify")
@XmlAccessorType(XmlAccessType.FIELD)
public class GJaxbNotify {
	@XmlElement(name = "NotificationMessage")
	private final List<NotificationMessage> notificationMessage = new ArrayList<>();

	public List<NotificationMessage> getNotificationMessage() {
		return notificationMessage;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class NotificationMessage {
		/**
		 * WS-BaseNotification also allows SubscriptionReference, Topic and ProducerReference here;
		 * this stub has no field for them, only Message.
		 */
		@XmlElement(name = "Message")
		private Message message = null;

		public Message getMessage() {
			return message;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Message {
		@XmlAnyElement
		private Element any = null;

		public Element getAny() {
			return any;
		}
	}
}
