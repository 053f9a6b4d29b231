package cn.cydevex.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Subclasses handle messages in onMessage, on this thread's own looper.
 */
public abstract class LooperThread extends Thread {
	private Looper looper;
	private MessageHandler handler;
	
	private ArrayList<Message> pendingMessages = new ArrayList<Message>();

	protected abstract void onMessage(Message message);

	/**
	 * quit from the looper thread
	 */
	public void quit() {
		// Has no effect until run has created the looper.
		if (this.looper != null) {
			looper.quit();
			looper = null;
			handler = null;
		}
	}

	/**
	 * post a message to the looper thread; messages posted before the
	 * thread is ready are queued and sent once it starts
	 * 
	 * @param message
	 *            the message to send
	 */
	public void post(Message message) {
		// handler is assigned under the same lock that drains pendingMessages. A message that sees
		// a null handler inside the lock is therefore queued before the drain.
		if (handler == null) {
			synchronized (this) {
				if (handler == null) {
					// After quit the list is gone and the message is dropped.
					if (pendingMessages != null)
						pendingMessages.add(message);
					return;
				}
			}
		}
		
		handler.sendMessage(message);
	}

	@Override
	public void run() {
		Logger.verbose("enter");
		Looper.prepare();
		
		looper = Looper.myLooper();
		MessageHandler localHandler = new MessageHandler();
		
		// Pending messages are sent before handler is published, so they stay ahead of any later
		// post.
		synchronized (this) {
			for (Message message : pendingMessages) {
				localHandler.sendMessage(message);
			}
			handler = localHandler;
			pendingMessages = null;
		}

		Looper.loop();
		Logger.verbose("exit");
	}

	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			onMessage(message);
		}
	}
}
