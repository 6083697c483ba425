/*
 * Plain holder of one header; HttpHandler sets it on the connection before its own fixed headers.
 */
package nl.solrera.festivalapp;

/**
 * One name/value pair that a Request sends as an HTTP request header.
 */
public class HttpHeader {

	public String name;
	public String value;

	public HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
