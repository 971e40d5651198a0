package app.ui;

/**
 * Wraps a ViewCallback as a Runnable. run() simply calls its invoke().
 */
public final class CallbackRunner implements Runnable {

	private CallbackHost.ViewCallback callback;
	
	private CallbackRunner(CallbackHost.ViewCallback callback) {
		this.callback=callback;
	}

	public CallbackRunner(CallbackHost.ViewCallback vCall, byte unused) {
		this(vCall);
	}
	
	
	@Override
	public final void run() {
		callback.invoke();
	}

}
