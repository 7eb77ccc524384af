// Stand-in: a message of the storage service.
package fr.belmerix.gind.storage;

import java.util.ArrayList;
import java.util.List;

public class GJaxbQueryResponse {
	private final List<Object> any = new ArrayList<>();

	public List<Object> getAny() {
		return any;
	}
}
