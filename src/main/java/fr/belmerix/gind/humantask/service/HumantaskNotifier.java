/*
 * Receives WS-Notification messages and turns storage update events about human tasks into
 * wake-ups for request threads blocked in HumantaskSOAPImpl.addTaskSync. A caller first registers
 * a Locker under the task uuid with addLocker and then subscribes. notify takes the first message
 * of a notification, keeps only updateDocumentEvent elements in the EventType namespace,
 * unmarshals the JSON task carried as the document's text and hands it to handleMessage.
 * handleMessage releases the locker once the task reaches a final state. The lockers map is the
 * state shared between registering threads and the delivering thread.
 */
package fr.belmerix.gind.humantask.service;

import fr.belmerix.gind.commons.utils.jaxb.JSONJAXBContext;
import fr.belmerix.gind.commons.utils.xml.XMLCompactPrinter;
import fr.belmerix.gind.commons.utils.xml.XMLPrettyPrinter;
import fr.belmerix.gind.event.consumer.AbstractNotifierClient;
import fr.belmerix.gind.event.helper.WSNHelper;
import fr.belmerix.gind.eventtype.GJaxbPutDocumentEvent;
import fr.belmerix.gind.humantask.GJaxbAcceptanceType;
import fr.belmerix.gind.humantask.GJaxbAchievedType;
import fr.belmerix.gind.humantask.GJaxbTask;
import fr.belmerix.gind.marshaller.SOAJAXBContext;

import gind.org.oasis_open.docs.wsn.b_2.GJaxbNotify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HumantaskNotifier extends AbstractNotifierClient {

    // Static
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------

    private static Logger LOG = Logger.getLogger(HumantaskNotifier.class.getName());

    // Properties and constants
    // ------------------------------------------------------------------------------------------------------------------------------------------------------------

    private Map<String, Locker> lockers = new ConcurrentHashMap<>();

    // Public operations
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------

    public HumantaskNotifier(String address) {
	super(address);
    }

    public void addLocker(String uuid, Locker locker) {
	lockers.put(uuid, locker);
    }

    /**
     * Messages with any other root element are ignored, and every exception, including an
     * unrecognized document, is logged and swallowed so notification delivery itself does not
     * fail.
     */
    public void notify(GJaxbNotify notify) {
	Document msg = null;
	try {
	    msg = WSNHelper.getInstance().getFirstMessageInNotification(notify);
	    LOG.finest("message receive: " + XMLPrettyPrinter.print(msg));
	    System.out.println("msg: \n" + XMLPrettyPrinter.print(msg));
	    if (msg.getDocumentElement().getLocalName().equals("updateDocumentEvent") && msg.getDocumentElement().getNamespaceURI().equals("http://www.emac.gind.fr/EventType")) {
		GJaxbPutDocumentEvent payload = (GJaxbPutDocumentEvent) SOAJAXBContext.getInstance().unmarshallDocument(msg, GJaxbPutDocumentEvent.class);
		Object doc = payload.getDocument().getAny();
		if (doc instanceof Element) {
		    Element elmt = (Element) doc;
		    System.out.println("elmt: \n" + XMLPrettyPrinter.print(elmt));
		    System.out.println("elmt text: \n" + elmt.getTextContent());
		    LOG.finest("receive notification: " + elmt.getTextContent());
		    GJaxbTask task = (GJaxbTask) JSONJAXBContext.getInstance().unmarshall(elmt.getTextContent(), GJaxbTask.class);
		    System.out.println("json task: " + task);
		    handleMessage(task);
		} else {
		    throw new Exception("Document unrecognized !!!: " + doc);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    LOG.log(Level.SEVERE, "Impossible to handle: " + XMLCompactPrinter.print(msg), e);
	}
    }

    private void handleMessage(GJaxbTask task) {
	// Only REJECT acceptance or DONE/ERROR achievement counts as final; other updates leave the
	// locker waiting. The remove makes delivery one-shot, so a later final update for the same
	// uuid finds no locker.
	if (task.getAcceptance() == GJaxbAcceptanceType.REJECT || task.getAchieved() == GJaxbAchievedType.DONE || task.getAchieved() == GJaxbAchievedType.ERROR) {
	    Locker locker = lockers.remove(task.getUuid());
	    if (locker != null) {
		// The response is set under the locker's monitor before notify, so the waiter's null-check
		// loop either sees it before waiting or is woken after it is set.
		synchronized (locker) {
		    System.out.println("wake up thread");
		    locker.setTaskResponse(task);
		    locker.notify();
		}
	    }
	}
    }
}
