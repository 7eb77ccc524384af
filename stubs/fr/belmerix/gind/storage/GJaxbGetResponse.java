// Stand-in: a message of the storage service.
package fr.belmerix.gind.storage;

public class GJaxbGetResponse {
	private Object any;

	public Object getAny() {
		return any;
	}

	public void setAny(Object any) {
		this.any = any;
	}
}
