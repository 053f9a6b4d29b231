/*
 * Delivers an error message to the engine's listener, checking for null at run time because
 * release may clear the listener after posting.
 */
package cn.galbelor.ting.background.player;

class ErrorDispatcher implements Runnable {
	final String message;
	final PlayerEngine engine;

	ErrorDispatcher(PlayerEngine engine, String message) {
		this.engine = engine;
		this.message = message;
	}

	@Override
	public void run() {
		if (engine.listener != null) {
			engine.listener.onError(message);
		}
	}
}
