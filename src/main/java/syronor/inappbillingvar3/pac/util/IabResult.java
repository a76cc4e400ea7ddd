/*
 * Pairs a response code with a message; only code 0 is success. getAPI2ErrorMessage turns the code
 * into the program's error-code names.
 */
package syronor.inappbillingvar3.pac.util;

/**
 * Result of a billing operation: the service's response code, or one of IabHelper's own
 * (negative) codes.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	/**
	 * The error code of the program's syronor_error_code table that fits this result.
	 */
	public String getAPI2ErrorMessage() {
		// Both 1 and the helper's -1005 mean cancelled. Codes 0 and 6, and any other code not
		// listed, give BILLINGERROR_RESULT_ERROR, so a successful result maps there too.
		switch (mResponse) {
		case 1:
		case IabHelper.IABHELPER_USER_CANCELLED:
			return "BILLINGERROR_USER_CANCELED";
		case 2: return "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
		case 3: return "BILLINGERROR_RESULT_BILLING_UNAVAILABLE";
		case 4: return "BILLINGERROR_RESULT_ITEM_UNAVAILABLE";
		case 5: return "BILLINGERROR_RESULT_DEVELOPER_ERROR";
		case 7: return "BILLINGERROR_ITEM_ALREADY_OWNED";
		case 8: return "BILLINGERROR_ITEM_NOT_OWNED";
		case IabHelper.IABHELPER_VERIFICATION_FAILED: return "BILLINGERROR_VERIFICATION_FAILED";
		case IabHelper.IABHELPER_V3_UNSUPPORTED: return "BILLINGERROR_NOTSUPPORTED";
		case IabHelper.IABHELPER_NO_SERVICE: return "BILLINGERRORNOT_SERVER";
		case IabHelper.IABHELPER_BAD_RESPONSE: return "BILLINGERROR_NOTREPUEST";
		default: return "BILLINGERROR_RESULT_ERROR";
		}
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
