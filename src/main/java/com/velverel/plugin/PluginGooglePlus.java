/*
 * Connects the host's command channel to Google+ sign-in and push-token services through Google
 * Play services. sendCommand records one pending sign-in request (curRequestCode/curRequestType)
 * and one pending push request (curRequestCode2/curRequestType2), and rejects a second request of
 * the same kind with status 2 while one is open. If Play services reports available, it calls
 * doRequest, which builds and connects the GoogleApiClient, works through connection failures, and
 * then runs the recorded action. The connection callbacks and onActivityResult call doRequest
 * again while a sign-in request is open, and each answered request has its code reset to -1.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velverel.plugin.helper.MoYuLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginGooglePlus implements InterfacePlugin, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG_GOOGLE_PLUS = "PluginGooglePlus";
    private static final String LOG_TAG = "GooglePlus";
    private boolean bDebug = false;

    private GoogleApiClient mGoogleApiClient;
    /* Store the connection result from onConnectionFailed callbacks so that it
     * can be resolved on the next request.
     */
    private ConnectionResult mConnectionResult;

    /* True while a resolution intent or error dialog is in progress. */
    private boolean mIntentInProgress;

    /**
     * Main activity captured at construction; it is the client's context, the dialog host and the
     * target of resolution intents.
     */
    private Activity mContext;
    /**
     * Set by the first connection callback, success or failure; until then doRequest builds a new
     * client instead of reading the client's state.
     */
    private boolean mInited;
    /**
     * Plugin request code of the open sign-in request, -1 when none; the second code tracks the
     * push request, so one of each kind can be pending at once.
     */
    private int curRequestCode;
    private int curRequestCode2;
    /**
     * Sign-in types: 1 fetches the current person, 2 clears the default account, 3 revokes access.
     * Push types: 4 fetches a token, 5 deletes it, 6 is answered at once with status 1.
     */
    private int curRequestType;
    private int curRequestType2;
    /**
     * Activity request codes registered for the Play-services error dialog and the sign-in
     * resolution, -1 when neither is outstanding, so onActivityResult can tell which flow
     * returned.
     */
    private int recoverRequest;
    private int signRequest;

    /**
     * Last token fetched by requestToken; deleteToken returns it on success and then clears it.
     */
    private String mGooglePushToken;
    /**
     * Set only through changeConfigs; while it is null both token operations fail with status 4.
     */
    private String mGoogleSenderId;

    /**
     * Play-services status code, refreshed on Resume and after the recovery dialog; any value
     * other than SUCCESS stops sendCommand from reaching doRequest.
     */
    private int googleAvaliable;

    public PluginGooglePlus() {
        MoYuLog.i("start");
        mGoogleApiClient = null;
        mIntentInProgress = false;
        mContext = PluginUtils.getInstance().getMainActivity();
        mInited = false;
        curRequestCode = -1;
        curRequestCode2 = -1;
        curRequestType = 0;
        curRequestType2 = 0;
        recoverRequest = -1;
        signRequest = -1;

        mGooglePushToken = null;
        mGoogleSenderId = null;

        googleAvaliable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        MoYuLog.i("end");
    }

    @Override
    public void changeConfigs(JSONObject json) {
        try {
            // Only SenderId is read; when the key is absent the earlier sender id stays.
            if (json.has("SenderId")) {
                MoYuLog.i("changeConfigs");
                mGoogleSenderId = json.getString("SenderId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    /**
     * Runs the pending work in a fixed order: a push action first, because it needs no client
     * connection; otherwise it moves the client toward a connected state and runs the sign-in
     * action only once connected. Any call that cannot finish returns and relies on a later
     * callback to call it again.
     */
    private void doRequest() {
        // A pending push request is taken once, so a sign-in that goes on later isn't sent to it.
        int pushType = curRequestCode2 >= 0 ? curRequestType2 : 0;
        curRequestType2 = 0;
        // Token work runs in a background task that answers curRequestCode2 itself, so this path
        // never touches the client.
        if (pushType == 4) {
            requestToken();
            return;
        } else if (pushType == 5) {
            deleteToken();
            return;
        } else if (pushType == 6) {
            // Type 6 (neither init nor delete set) is answered with status 1 and code 2 without
            // contacting any service.
            PluginUtils.onPluginResultAsync(curRequestCode2, 1, "{\"code\":2}");
            curRequestCode2 = -1;
            return;
        }

        // The first call only builds the client and starts connecting; onConnected or
        // onConnectionFailed then sets mInited and calls back here if a sign-in request is open.
        if (!mInited) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
            mGoogleApiClient.connect();
            return;
        }

        // A connect is already running, and its callback will call doRequest again.
        if (mGoogleApiClient.isConnecting()) {
            return;
        }
        if (!mGoogleApiClient.isConnected()) {
            // A failure stored by onConnectionFailed. If it has a resolution, the resolution
            // activity is started once, guarded by mIntentInProgress, and its outcome returns
            // through onActivityResult under signRequest.
            if (mConnectionResult != null) {
                if (mConnectionResult.hasResolution()) {
                    if (!mIntentInProgress) {
                        try {
                            mIntentInProgress = true;
                            signRequest = PluginUtils.getInstance().registerRequestCode(this, 20);
                            mConnectionResult.startResolutionForResult(mContext, signRequest);
                            // Cleared so the next failure callback supplies a fresh result instead
                            // of this one being replayed.
                            mConnectionResult = null;
                        } catch (IntentSender.SendIntentException e) {
                            // The intent was canceled before it was sent.  Return to the default
                            // state and attempt to connect to get an updated ConnectionResult.
                            mIntentInProgress = false;
                            mGoogleApiClient.connect();
                            MoYuLog.i("Error sending the resolution Intent, connect() again.");
                        }
                    }
                } else {
                    // Nothing to resolve: the request fails, and the next one connects again.
                    mConnectionResult = null;
                    onNormalFail();
                }
            }
            else {
                // Not connected and no stored failure: start connecting, and a callback reports
                // the outcome.
                mGoogleApiClient.connect();
            }
            return;
        }

        // Connected, so run the sign-in action. Example: op 4 with payload {"logout":true} sets
        // type 2, which clears the default account, answers status 0 and reconnects the client.
        if (curRequestType == 1) {
            Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            if (person != null) {
                MoYuLog.i( String.format("Current Person Got! Name:%s, Desc:%s; Id:%s; Url:%s",
                        person.getName(), person.getAboutMe(), person.getId(), person.getUrl()));
                // Success answers status 0 with the person's id as JSON, e.g. {"id":"123"}; a null
                // person answers status 4 with code 2.
                PluginUtils.onPluginResultAsync(curRequestCode, 0, String.format("{\"id\":\"%s\"}", person.getId()));
            }
            else {
                MoYuLog.i("Cannot get Current Person!");
                PluginUtils.onPluginResultAsync(curRequestCode, 4, "{\"code\":2}");
            }
            curRequestCode = -1;
        } else if (curRequestType == 2) {
            if (mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
                curRequestCode = -1;

                mGoogleApiClient.reconnect();
            }
        } else if (curRequestType == 3) {
            if (mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                // Revocation completes asynchronously; curRequestCode stays set until the callback
                // answers, so sign-in commands sent in the meantime are rejected with status 2.
                Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                if (status.isSuccess()) {
                                    PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
                                } else {
                                    PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
                                }
                                mGoogleApiClient.reconnect();
                                curRequestCode = -1;
                            }
                        });
            }
        }
    }

    /**
     * Fails the sign-in request if one is open, otherwise the push request, with status 4 and code
     * 1; each call answers at most one request.
     */
    private void onNormalFail() {
        if (curRequestCode >= 0) {
            PluginUtils.onPluginResultAsync(curRequestCode, 4, "{\"code\":1}");
            curRequestCode = -1;
        } else if (curRequestCode2 >= 0) {
            PluginUtils.onPluginResultAsync(curRequestCode2, 4, "{\"code\":1}");
            curRequestCode2 = -1;
        }
    }

    @Override
    public void sendCommand(int code, int op, JSONObject payload) {
        boolean bNeedGoogle = false;
        if (op == 4) {
            MoYuLog.i("sendCommand");
            // A second sign-in request is rejected with status 2, and the first stays pending.
            if (curRequestCode >= 0) {
                PluginUtils.onPluginResultAsync(code, 2, null);
                return;
            }
            curRequestCode = code;

            curRequestType = 1;
            if (payload != null) {
                try {
                    // click asks for the Play-services recovery dialog when services are
                    // unavailable; without it such a request just fails. logout takes precedence
                    // over signout when both are true.
                    bNeedGoogle = payload.has("click") ? payload.getBoolean("click") : false;
                    if (payload.has("logout") && payload.getBoolean("logout"))
                        curRequestType = 2;
                    else if (payload.has("signout") && payload.getBoolean("signout"))
                        curRequestType = 3;
                } catch (JSONException e) {
                    // Flags read before the error keep their values, so the request still goes
                    // ahead, as type 1 if the error came before logout or signout was read.
                    MoYuLog.e("JSON Error", e);
                }
            }
        } else if (op == 3) {
            if (curRequestCode2 >= 0) {
                PluginUtils.onPluginResultAsync(code, 2, null);
                return;
            }
            curRequestCode2 = code;
            // Defaults to 6 when neither flag is set; init wins over delete.
            curRequestType2 = 6;
            if (payload != null) {
                try {
                    if (payload.has("init") && payload.getBoolean("init"))
                        curRequestType2 = 4;
                    else if (payload.has("delete") && payload.getBoolean("delete"))
                        curRequestType2 = 5;
                } catch (JSONException e) {
                    MoYuLog.e("JSON Error", e);
                }
            }
        }

        // Every request needs Play services here, token requests included.
        if (googleAvaliable != ConnectionResult.SUCCESS) {
            MoYuLog.i("googleAvaliable != ConnectionResult.SUCCESS");
            if (bNeedGoogle) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a user-recoverable status gets a dialog, and its result comes back
                        // through onActivityResult under recoverRequest.
                        if ( GooglePlayServicesUtil.isUserRecoverableError(googleAvaliable) ) {
                            recoverRequest = PluginUtils.getInstance().registerRequestCode(PluginGooglePlus.this, 10);
                            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googleAvaliable, mContext, recoverRequest);
                            // Dismissed without a choice: no activity result comes, so answer as canceled.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface d) {
                                    onActivityResult(recoverRequest, Activity.RESULT_CANCELED, null);
                                }
                            });
                            dialog.show();
                            // Marks the dialog as open, so onConnectionFailed ignores results and
                            // Stop keeps the client connected while it is shown.
                            mIntentInProgress = true;
                        } else {
                            onNormalFail();
                        }
                    }
                });

            } else {
                onNormalFail();
            }
            return;
        }
        MoYuLog.i("doRequest");
        doRequest();
    }


    /**
     * Fetches a token for the configured sender on an AsyncTask background thread and answers the
     * push request from there: status 0 with the raw token string, or status 4 on any exception.
     */
    private void requestToken() {
        if (mGoogleSenderId == null) {
            PluginUtils.onPluginResultAsync(curRequestCode2, 4, null);
            curRequestCode2 = -1;
            return;
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    InstanceID instanceID = InstanceID.getInstance(mContext);
                    mGooglePushToken = instanceID.getToken(mGoogleSenderId, "GCM", null);
                    if (curRequestCode2 >= 0) {
                        PluginUtils.onPluginResultAsync(curRequestCode2, 0, mGooglePushToken);
                        curRequestCode2 = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (curRequestCode2 >= 0) {
                        PluginUtils.onPluginResultAsync(curRequestCode2, 4, null);
                        curRequestCode2 = -1;
                    }
                }
                return mGooglePushToken;
            }
        }.execute();
    }


    /**
     * Deletes the sender's token in the background. Success answers status 0 with the previously
     * stored token (null if none was fetched) and then clears it, and any exception answers status
     * 4.
     */
    private void deleteToken() {
        if (mGoogleSenderId == null) {
            PluginUtils.onPluginResultAsync(curRequestCode2, 4, null);
            curRequestCode2 = -1;
            return;
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    InstanceID instanceID = InstanceID.getInstance(mContext);
                    instanceID.deleteToken(mGoogleSenderId, "GCM");
                    if (curRequestCode2 >= 0) {
                        PluginUtils.onPluginResultAsync(curRequestCode2, 0, mGooglePushToken);
                        curRequestCode2 = -1;
                    }
                    mGooglePushToken = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (curRequestCode2 >= 0) {
                        PluginUtils.onPluginResultAsync(curRequestCode2, 4, null);
                        curRequestCode2 = -1;
                    }
                }
                return null;
            }
        }.execute();
    }


    @Override
    public int getPluginFunc() {
        return 24;
    }

    @Override
    public String getPluginInfo() {
        return "Brief:Android Google+ Plugin; PluginVersion:0.1; Google Play Service SDK Version:7.5+; Platform:Android; Programmer:jdoe";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the two request codes this plugin registered. Both clear mIntentInProgress,
        // and the recovery path also re-reads the Play-services status. With a sign-in request
        // open, RESULT_OK retries doRequest, RESULT_CANCELED (also sent by the dialog's cancel
        // listener) answers status 2, and any other result answers status 4.
        if (requestCode == signRequest || requestCode == recoverRequest) {
            mIntentInProgress = false;
            if (requestCode == signRequest) {
                signRequest = -1;
            } else {
                recoverRequest = -1;
                googleAvaliable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            }
            if (curRequestCode >= 0) {
                if (resultCode == Activity.RESULT_OK) {
                    doRequest();
                } else {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        MoYuLog.i("Cancel during resolving recoverable error.");
                        PluginUtils.onPluginResultAsync(curRequestCode, 2, null);
                    } else {
                        MoYuLog.i("Error during resolving recoverable error.");
                        PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
                    }
                    curRequestCode = -1;
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Any callback marks the client as built. While a resolution or dialog is open the result
        // is not stored, so doRequest is not called again from here.
        mInited = true;
        if (!mIntentInProgress) {
            mConnectionResult = result;
            if (curRequestCode >= 0)
                doRequest();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mInited = true;
        // Picks up an open sign-in request now that the client is connected.
        if (curRequestCode >= 0)
            doRequest();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onLifeCycle(ActivityLifeCycle type, Bundle data) {
        // Start reconnects only while a resolution or dialog is open. Stop disconnects unless one
        // is open, because that UI itself stops this activity. Resume re-reads the Play-services
        // status that sendCommand checks.
        switch (type) {
            case Start:
                if (mInited && mIntentInProgress)
                    mGoogleApiClient.connect();
                break;
            case Stop:
                if (mInited && mGoogleApiClient.isConnected() && !mIntentInProgress)
                    mGoogleApiClient.disconnect();
                break;
            case Resume:
                googleAvaliable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                break;
        }
    }
}
