/*
 * Holds one MovieFileDB, made on first request under a lock so all threads share it.
 */
package com.brametix.dbs;

public class AMDB {

	private static MovieFileDB movieFileDB = null;

	public static synchronized MovieFileDB getMovieFileDB() {
		if (movieFileDB == null) {
			movieFileDB = new MovieFileDB();
		}
		return movieFileDB;
	}
}
