/*
 * Holds the token string found in LoginResponse.data.
 */
package com.miriria.mode;

import java.io.Serializable;

public class LoginGetInfo implements Serializable {
	private static final long serialVersionUID = 4262398592910142298L;
	
	public String token;

}
