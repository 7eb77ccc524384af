// Stand-in for the maker's notification filters: the strings that a message must all contain.
package gind.notifier.data;

import java.util.ArrayList;
import java.util.List;

public class GJaxbAndmessageContaining {
	private final List<String> message = new ArrayList<>();

	public List<String> getMessage() {
		return message;
	}
}
