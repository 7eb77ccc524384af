/*
 * Exposes the callback port of the humantask WSDL, loaded from the classpath, as a SOAP endpoint
 * bound through the @WebService annotation to the HumanTaskCallBack interface. Its single
 * operation, addTaskASyncCallBack, writes an info log entry for the call and prints the incoming
 * parameters to standard output.
 */
package fr.belmerix.gind.humantask.service;

import fr.gind.emac.humantask.FaultMessage;
import fr.gind.emac.humantask.HumanTaskCallBack;

import java.util.Map;
import java.util.logging.Logger;

import javax.jws.WebService;

@WebService(serviceName = "humantaskCallBack", portName = "humantaskCallBackSOAP", targetNamespace = "http://www.emac.gind.fr/humantask", wsdlLocation = "classpath:wsdl/humantask.wsdl", endpointInterface = "fr.gind.emac.humantask.HumanTaskCallBack")

public class HumantaskCallBackSOAPImpl implements HumanTaskCallBack {

    private static final Logger LOG = Logger.getLogger(HumantaskCallBackSOAPImpl.class.getName());

    public HumantaskCallBackSOAPImpl(Map<String, Object> context) {

    }

    /* (non-Javadoc)
     * @see fr.gind.emac.humantask.HumanTaskCallBack#addTaskASyncCallBack(fr.belmerix.gind.humantask.GJaxbAddTaskASyncCallBack  parameters )*
     */
    public fr.belmerix.gind.humantask.GJaxbAddTaskASyncCallBackResponse addTaskASyncCallBack(fr.belmerix.gind.humantask.GJaxbAddTaskASyncCallBack parameters) throws FaultMessage    { 
        LOG.info("Executing operation addTaskASyncCallBack");
        System.out.println(parameters);
        return null;
    }

}
