package nl.solrera.festivalapp;

public class AsyncResult {
	private boolean mSuccess;
	private int mErrorCode;
	
	// generic succes or failure
	public AsyncResult(boolean success) {
		mSuccess = success;
	}
	
	// succes or failure with an error code
	public AsyncResult(boolean success, int errorCode) {
		mSuccess = success;
		mErrorCode = errorCode;
	}
	
	public boolean getSuccess() {
		return mSuccess;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
}
