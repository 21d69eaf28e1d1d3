/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): the push token
 * is a random UUID made once on this machine and kept for the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;
	/**
	 * A new token in each process, where Firebase keeps its token across launches.
	 */
	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}
}
