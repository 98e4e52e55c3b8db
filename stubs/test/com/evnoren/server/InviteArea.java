package com.evnoren.server;

/** The server stand-in's answers to the requests of one area of the app. */
final class InviteArea {
	private InviteArea() {
	}

	static void register(StandInServer server) {
	}
}
