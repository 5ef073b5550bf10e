/*
 * Adapts an Iterator to the legacy Enumeration interface by forwarding hasMoreElements to hasNext
 * and nextElement to next.
 */
package valvadex.agent.api.util;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorEnumeration implements Enumeration {
	Iterator it;

	public IteratorEnumeration(Iterator it) {
		this.it = it;
	}

	@Override
	public boolean hasMoreElements() {
		return it.hasNext();
	}

	@Override
	public Object nextElement() {
		return it.next();
	}
}
