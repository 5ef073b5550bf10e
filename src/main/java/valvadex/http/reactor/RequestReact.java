/*
 * Adapts a Reactor Netty HttpServerRequest to the agent's Request interface, so trace code can
 * read headers, parameters, method, path and remote address. The constructor cuts the query string
 * off the uri and parses it once into a key/value map. Later parameter calls only read that map.
 * Headers, method and address are read live from the wrapped request, and path lookups fall back
 * to parsing the raw uri when path() throws.
 */
package valvadex.http.reactor;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import reactor.netty.http.server.HttpServerRequest;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.Request;
import valvadex.agent.api.util.EmptyEnumeration;
import valvadex.agent.api.util.IteratorEnumeration;

public class RequestReact implements Request {
	HttpServerRequest req;
	String queryString;
	Map<String, String> params;

	/**
	 * Static and shared by every instance: it limits query-parsing error logs to the first ten
	 * failures.
	 */
	static int cnt = 10;

	public RequestReact(HttpServerRequest req) {
		this.req = req;
		String uri = this.req.uri();
		int indexOf = uri.indexOf("?");
		queryString = null;
		// Using > 0 means a uri that begins with '?' gets no query string, and params stays null.
		if (indexOf > 0) {
			queryString = uri.substring(indexOf + 1);
		}

		try {

			if (queryString != null) {

				if (params == null || params.size() == 0) {
					Map<String, String> _params = new HashMap<String, String>();

					// '=' and '&' both act as separators; tokens alternate between key and value
					char[] chars = queryString.toCharArray();
					StringBuilder sb = new StringBuilder();
					boolean isKey = true;
					String key = null;
					String value = null;
					for (int i = 0; i < chars.length; i++) {
						switch (chars[i]) {
						case '=':
						case '&':
							if (isKey) {
								key = sb.toString();
								sb = new StringBuilder();
							} else {
								value = sb.toString();
								sb = new StringBuilder();

								_params.put(key, value);
							}

							isKey = !isKey;
							break;
						default:
							sb.append(chars[i]);
						}
					}

					// Handles the trailing token. For "a=1&b=2" the last '=' leaves isKey false,
					// so b=2 is stored here. For "a=1&flag" isKey is true, so "flag" is not
					// stored.
					value = sb.toString();
					if (!isKey) {
						_params.put(key, value);
					}
					params = _params;
				}
			}
		} catch (Throwable t) {
			// On failure params stays null, so getParameter returns null and getParameterNames is
			// empty.
			if (cnt-- > 0) {
				Logger.println("Spring Boot 4", "queryString parsing error", t);
			}
		}
	}

	@Override
	public Enumeration getHeaderNames() {
		Set<String> names = req.requestHeaders().names();
		return new IteratorEnumeration(names.iterator());
	}

	@Override
	public Enumeration getParameterNames() {

		if (params == null) {
			return new EmptyEnumeration();
		} else {
			return new IteratorEnumeration(params.keySet().iterator());
		}
	}

	@Override
	public String getHeader(String name) {
		return this.req.requestHeaders().get(name);
	}

	@Override
	public String getParameter(String name) {
		if (params != null) {
			return params.get(name);
		} else {
			return null;
		}
	}

	@Override
	public String getRequestURI() {
		try {
			return "/" + this.req.path();
		} catch (Throwable t) {
			return safePath();
		}
	}

	@Override
	public StringBuffer getRequestURL() {
		try {
			return new StringBuffer("/" + this.req.path());
		} catch (Throwable t) {
			return new StringBuffer(safePath());
		}
	}

	/**
	 * Strips the query and ensures a leading slash. For example, "api/x?y=1" becomes "/api/x", and
	 * a null or empty uri becomes "/".
	 */
	private String safePath() {
		String uri = this.req.uri();
		if (uri == null) {
			return "/";
		}

		int qIndex = uri.indexOf('?');
		if (qIndex >= 0) {
			uri = uri.substring(0, qIndex);
		}

		if (uri.isEmpty()) {
			return "/";
		}

		return uri.charAt(0) == '/' ? uri : "/" + uri;
	}

	@Override
	public String getMethod() {
		return this.req.method().name();
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type");
	}

	@Override
	public String getRemoteAddr() {
		InetSocketAddress ra = req.remoteAddress();
		if (ra == null) {
			return "0.0.0.0";
		} else {
			return ra.getAddress().getHostAddress();
		}
	}

	@Override
	public void setCharacterEncoding(String encoding) {
	}

	@Override
	public boolean isSupportAttr() {
		return false;
	}

	@Override
	public Object getAttribute(String name) {
		return null;
	}

	@Override
	public void setAttribute(String key, Object value) {
	}

}
