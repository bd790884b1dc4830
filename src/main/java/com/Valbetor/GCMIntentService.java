package com.Valbetor;

import android.content.Context;

import com.Valbetor.utils.httpgetdataserver;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

/**
 * Direct JSON posts to the app's servers (GetSettlementlog.aspx, CallSpecialFunction.aspx,
 * checkValbetorSubs, regNTSToken). Both methods block: callers run them off the main thread or
 * with a permissive StrictMode policy.
 */
public class GCMIntentService {

	/** POSTs jsonBody (application/json) to url and returns the reply text. */
	public static String SendPostHttp(String url, String jsonBody, Context context) throws IOException {
		if (jsonBody == null) jsonBody = "{}";
		return httpgetdataserver.post(url, jsonBody.getBytes("UTF-8"), "application/json; charset=utf-8");
	}

	/** Same post, for the free-call check and push-token registration. */
	public static String Check_FreeCall_SendPostHttp_req(String url, String jsonBody, Context context)
			throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException {
		return SendPostHttp(url, jsonBody, context);
	}
}
