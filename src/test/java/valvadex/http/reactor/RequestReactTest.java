/*
 * Starts one loopback Reactor Netty server for the whole class and checks what RequestReact reads
 * from real requests. Each test calls send, which stores a reading function in the shared probe,
 * issues a request through HttpClient and returns the text that the server produced by applying
 * probe. The probe is volatile because the test thread writes it and a server thread reads it.
 * Tests must therefore run one at a time, since concurrent sends would overwrite each other's
 * probe.
 */
package valvadex.http.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import io.netty.handler.codec.http.HttpMethod;
import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.client.HttpClient;
import reactor.netty.http.server.HttpServer;

class RequestReactTest {
	static DisposableServer server;
	static volatile Function<RequestReact, String> probe;

	@BeforeAll
	static void start() {
		// Port 0 lets the system pick a free port, which send reads back through server.port().
		server = HttpServer.create().host("127.0.0.1").port(0)
				.handle((req, res) -> res.sendString(Mono.just(probe.apply(new RequestReact(req))))).bindNow();
	}

	@AfterAll
	static void stop() {
		server.disposeNow();
	}

	static String send(String method, String uri, Function<RequestReact, String> read) {
		probe = read;
		// Every request carries X-Test: 1 and Content-Type: text/plain, which the headers test
		// expects to see.
		return HttpClient.create().headers(h -> h.set("X-Test", "1").set("Content-Type", "text/plain"))
				.request(HttpMethod.valueOf(method)).uri("http://127.0.0.1:" + server.port() + uri)
				.responseContent().aggregate().asString().block();
	}

	/**
	 * Absent parameters print as null, so for "/a?x=1&y=2" the tail reads "12nullnull".
	 */
	static String query(String uri) {
		return send("GET", uri, r -> r.getQueryString() + " " + names(r.getParameterNames()) + " "
				+ r.getParameter("x") + r.getParameter("y") + r.getParameter("a") + r.getParameter("b"));
	}

	static String names(Enumeration en) {
		// Sorting into a TreeSet makes the name list independent of enumeration order.
		return new TreeSet<Object>(Collections.list(en)).toString();
	}

	@Test
	void queryAndParameters() {
		assertEquals("x=1&y=2 [x, y] 12nullnull", query("/a?x=1&y=2"));
		assertEquals("null [] nullnullnullnull", query("/a"));
	}

	@Test
	void trailingTokenIsTakenOnlyWhileKeyIsPending() {
		assertEquals("x=1&y=2& [x, y] 12nullnull", query("/a?x=1&y=2&"));
		// A bare key takes the next token as its value, so "a&b=2" maps a to "b" and b is not a
		// parameter, while a trailing & after a complete pair adds nothing.
		assertEquals("a&b=2 [a] nullnullbnull", query("/a?a&b=2"));
	}

	@Test
	void headers() {
		assertEquals("true 1 text/plain", send("GET", "/", r -> names(r.getHeaderNames()).contains("X-Test") + " "
				+ r.getHeader("X-Test") + " " + r.getContentType()));
	}

	@Test
	void path() {
		// The trailing slash and query are dropped, the URL matches the URI, and the invalid
		// escape %zz is kept as written.
		assertEquals("/a/b /a/b", send("GET", "/a/b/?x=1", r -> r.getRequestURI() + " " + r.getRequestURL()));
		assertEquals("/a%zz/b /a%zz/b", send("GET", "/a%zz/b?x=1", r -> r.getRequestURI() + " " + r.getRequestURL()));
	}

	@Test
	void method() {
		assertEquals("POST", send("POST", "/", r -> r.getMethod()));
	}

	@Test
	void remoteAddress() {
		assertEquals("127.0.0.1", send("GET", "/", r -> r.getRemoteAddr()));
	}
}
