/*
 * Runs a local HTTP server that wraps each incoming request in RequestReact and replies in plain
 * text. The reply lists the method, URI, URL, query, each parameter and each header with its
 * value, the content type and the remote address.
 */
import java.util.Enumeration;

import reactor.core.publisher.Mono;
import reactor.netty.http.server.HttpServer;

import valvadex.http.reactor.RequestReact;

// Starts a Reactor Netty server on 127.0.0.1 (port: first argument, else 8080) and answers each request
// with what RequestReact reads of it.
public class ReactorExample {
	public static void main(String[] args) {
		// A first argument that is not a number makes parseInt throw NumberFormatException, so the
		// server never starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer.create().host("127.0.0.1").port(port).handle((req, res) -> {
			RequestReact r = new RequestReact(req);
			StringBuilder sb = new StringBuilder();
			sb.append(r.getMethod()).append(' ').append(r.getRequestURI()).append('\n');
			sb.append("url ").append(r.getRequestURL()).append('\n');
			sb.append("query ").append(r.getQueryString()).append('\n');
			// The enumerations are raw, so each element is cast to String before it is looked up.
			for (Enumeration en = r.getParameterNames(); en.hasMoreElements();) {
				String name = (String) en.nextElement();
				sb.append("param ").append(name).append('=').append(r.getParameter(name)).append('\n');
			}
			for (Enumeration en = r.getHeaderNames(); en.hasMoreElements();) {
				String name = (String) en.nextElement();
				sb.append("header ").append(name).append('=').append(r.getHeader(name)).append('\n');
			}
			sb.append("content type ").append(r.getContentType()).append('\n');
			sb.append("remote ").append(r.getRemoteAddr()).append('\n');
			return res.sendString(Mono.just(sb.toString()));
		}).bindNow().onDispose().block();
	}
}
