/*
 * Declares a servlet-like read view of an HTTP request covering headers, parameters, URI and URL,
 * method, query, content type and remote address, with setters for encoding and attributes.
 */
package valvadex.agent.api.trace;

import java.util.Enumeration;

public interface Request {
	/**
	 * Returns a raw Enumeration, so callers cast each element themselves.
	 */
	Enumeration getHeaderNames();

	Enumeration getParameterNames();

	String getHeader(String name);

	String getParameter(String name);

	String getRequestURI();

	StringBuffer getRequestURL();

	String getMethod();

	String getQueryString();

	String getContentType();

	String getRemoteAddr();

	void setCharacterEncoding(String encoding);

	boolean isSupportAttr();

	Object getAttribute(String name);

	void setAttribute(String key, Object value);
}
