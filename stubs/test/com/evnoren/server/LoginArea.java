package com.evnoren.server;

/** The server stand-in's answers to the requests of one area of the app. */
final class LoginArea {
	private LoginArea() {
	}

	static void register(StandInServer server) {
	}
}
