// Stand-in for the maker's common library: creates a CXF JAX-WS endpoint, not yet started.
package fr.belmerix.gind.commons.utils.cxf;

import javax.xml.bind.JAXBContext;

import org.apache.cxf.jaxws.JaxWsServerFactoryBean;

public class CXFServerHelper {
	public static CXFServer getService(String address, Class<?> serviceClass, Object implementation, JAXBContext[] contexts) {
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setAddress(address);
		factory.setServiceClass(serviceClass);
		factory.setServiceBean(implementation);
		factory.setStart(false);
		return new CXFServer(factory.create());
	}
}
