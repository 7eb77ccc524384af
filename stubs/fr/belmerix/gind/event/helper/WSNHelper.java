// Stand-in for the maker's WS-Notification library: reads the message of a Notify.
package fr.belmerix.gind.event.helper;

import fr.belmerix.gind.commons.utils.xml.DOMUtil;

import gind.org.oasis_open.docs.wsn.b_2.GJaxbNotify;

import org.w3c.dom.Document;

public class WSNHelper {
	private static final WSNHelper INSTANCE = new WSNHelper();

	public static WSNHelper getInstance() {
		return INSTANCE;
	}

	public Document getFirstMessageInNotification(GJaxbNotify notify) throws Exception {
		Document document = DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().newDocument();
		document.appendChild(document.importNode(notify.getNotificationMessage().get(0).getMessage().getAny(), true));
		return document;
	}
}
