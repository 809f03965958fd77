/*
 * Checked exception for non-2xx responses, carrying the response body as its message plus the
 * status code.
 */
package com.valbelix.lib.http;

public class HttpStatusException extends Exception {

	private static final long serialVersionUID = -5278868721442817956L;
	
	/**
	 * Stays -1 with the no-argument constructor.
	 */
	private int statusCode = -1;
	
	public HttpStatusException(){
		super();
	}
	
	public HttpStatusException(String message, int statusCode){
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
