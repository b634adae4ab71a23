/*
 * Declares one static method taking a user ID and a bind-type string; calling it performs no
 * action.
 */
package com.evderia.user;

public class UserNetworkHelper {
	public static void checkThirdBindEmail(int userID, String bindType){
		
	}
}
