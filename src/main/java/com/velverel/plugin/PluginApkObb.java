/*
 * Checks that the app's expansion (OBB) files are on the device and match their expected size and
 * MD5, and reports their paths back to the host. A host call to sendCommand with cmd 5 stores the
 * request code and runs doLoad. doLoad shows a GpObbDialog on the UI thread and checks the files
 * on a worker thread. If the files pass, it closes the dialog and reports the paths through
 * afterLoad. Otherwise it tells the dialog to start downloading, and the dialog later reports back
 * through the Runnables it was given.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velverel.lib.GpObbDialog;
import com.velverel.support.MD5;
import com.facebook.CallbackManager;
import com.facebook.login.LoginFragment;
import com.facebook.share.widget.ShareDialog;
import com.google.android.vending.expansion.downloader.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginApkObb implements InterfacePlugin {
    /**
     * Static, so one setDebugMode call affects every instance; it only gates LogD, while the other
     * logging calls here always log.
     */
    protected static boolean bDebug = false;
    private Runnable continueGame;
    private Runnable showDialog;
    private Runnable getXpks;
    private Runnable quitGame;
    private static final String PayFunc = "alipay";
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The constructor assigns this field too, so it holds the most recently constructed instance,
     * and getInstance only builds a new one while it is null.
     */
    private static PluginApkObb mPluginApk = null;

    private static final String LOG_TAG = "SocialFacebook";
    private int clientId;
    private String verifyUrl;
    private String generateUrl;
    private Bundle requestInfos = null;
    private boolean m_bNeedPublish;
    private boolean m_loginInited = false;
    private boolean m_shareInited = false;
    private boolean isGetFriends;

    private boolean inited = false;

    /**
     * Stays -1 until sendCommand receives cmd 5; afterLoad reports its result under whatever value
     * is stored here at that time.
     */
    private int curRequestCode = -1;


    public int item_id;
    public String price;
    public String name;


    private Activity mContext;
    private String loadType = null;

    public PluginApkObb() {
        super();
        // Captured once; every file-name lookup, Helpers call and UI-thread post below goes
        // through this activity.
        mContext = PluginUtils.getInstance().getMainActivity();
        mPluginApk = this;

    }

    ShareDialog shareDialog;



    private ProgressDialog mSpinner;
    LoginFragment uiHelper;
    private CallbackManager callbackManager;

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug)
            Log.d(LOG_TAG, msg);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        bDebug = debugMode;
    }

    @Override
    public void changeConfigs(JSONObject cfgs) {
        // Overwrites loadType only when the key is present, so a config without it keeps the
        // earlier value.
        if (cfgs.has("loadType")) {
            loadType = cfgs.optString("loadType");
        }
    }

    public static PluginApkObb getInstance() {
        if (mPluginApk == null) {
            mPluginApk = new PluginApkObb();
        }
        return mPluginApk;
    }

    /**
     * Immutable description of one expansion file. mIsMain and mFileVersion pick the file name
     * through Helpers, mFileSize and mFileMd5 are the expected values, and mFileType becomes the
     * JSON key in afterLoad.
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public final String mFileType;
        public final String mFileMd5;

        XAPKFile(boolean isMain, int fileVersion, long fileSize, String fileType, String fileMd5) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
            mFileType = fileType;
            mFileMd5 = fileMd5;
        }
    }

    private static int obbVersion = 5;

    private static long mainSize = 46542848L;

    private static long patchSize = 14606336L;

    private static String mainMd5 = "7f03ce7c010462eeaedf1afc1fc02c13";

    private static String patchMd5 = "e8cd6ed94bee7057b60d90cd5ae81896";

    /**
     * Static initializers run in textual order, so obbVersion, mainSize and mainMd5 already hold
     * their values when this array is built. It holds a single main entry, so every check and
     * every result covers that one file.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true,
                    obbVersion,
                    mainSize, "main", mainMd5
            )
    };


    public static XAPKFile[] getXapks() {
        return xAPKS;
    }

    /**
     * Returns false at the first file whose name is missing or whose size differs from mFileSize.
     * The final false argument is passed to Helpers as the delete-on-mismatch flag, so a bad file
     * is left in place.
     */
    public boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);

            boolean isFileOk = Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false);
            // logs whether the file is missing
            Log.d(LOG_TAG, "fileName:" + fileName + " size:" + xf.mFileSize + !isFileOk);
            if (!isFileOk) return false;
        }
        return true;
    }

    /**
     * Unlike expansionFilesDelivered, this keeps looping after a mismatch so that every file's
     * hash gets logged; it returns false if any single file fails.
     */
    public boolean checkMd5() {
        boolean isFileOk = true;

        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
            String fullFileName = Helpers.generateSaveFileName(mContext, fileName);
            boolean isMD5Ok = MD5.checkMD5Sum(fullFileName, xf.mFileMd5);
            Log.d(LOG_TAG, "md5:" + xf.mFileMd5 + " md5:" + MD5.md5sum(fullFileName));
            if (!isMD5Ok) isFileOk = isMD5Ok;
        }
        return isFileOk;
    }

    public boolean fileIsOk() {
        // The && short-circuits, so hashing only runs once every file exists with the right size.
        return expansionFilesDelivered() && checkMd5();
    }

    private GpObbDialog mDialog;

    // type: 1 continue game, 2 show dialog, 3 quit game
    private void afterLoad(int type) {
        // Only types 1 and 2 report anything; type 3 (quitGame) falls through both branches and
        // sends no result.
        if (type == 1) {
            JSONObject jsonObject = new JSONObject();
            for (XAPKFile xf : xAPKS) {
                String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
                String fullFileName = Helpers.generateSaveFileName(mContext, fileName);
                try {
                    // Maps the file type to its absolute save path, for example "main" to the full
                    // OBB path. If two entries shared a type, the later one would overwrite the
                    // earlier.
                    jsonObject.put(xf.mFileType, fullFileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PluginUtils.onPluginResultAsync(curRequestCode, 0, jsonObject.toString());
        } else if (type == 2) {
            PluginUtils.onPluginResultAsync(curRequestCode, 4, "");
        }

    }

    /**
     * The three Runnables must be assigned before the dialog is built on the UI thread, because
     * the dialog receives them as its callbacks.
     */
    private void doLoad() {
        continueGame = new Runnable() {
            @Override
            public void run() {
                afterLoad(1);
            }
        };

        showDialog = new Runnable() {
            @Override
            public void run() {
                afterLoad(2);
            }
        };

        quitGame = new Runnable() {
            @Override
            public void run() {
                afterLoad(3);
            }
        };

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips showing the dialog when the activity is already gone or closing.
                if (mContext == null || mContext.isDestroyed() || mContext.isFinishing())
                    return;
                mDialog = new GpObbDialog(mContext, continueGame, showDialog, quitGame);
                mDialog.show();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on this worker thread because fileIsOk reads and hashes whole files.
                boolean flag = fileIsOk();
                Log.d(LOG_TAG, "flag=" + flag);

                if (flag) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    });

                    // Reports from the worker thread; only the dialog dismissal is posted to the
                    // UI thread.
                    afterLoad(1);
                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On failure, control passes to the dialog's download flow, which
                            // later calls continueGame, showDialog or quitGame.
                            if (mDialog != null) mDialog.realStartDownload();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void sendCommand(int requestCode, int cmd, JSONObject param) {
        Log.e("QianxunSdk", "QianxunSdkSendCommand" + cmd);
        // Only cmd 5 is handled; any other command is just logged.
        if (cmd == 5) {
            curRequestCode = requestCode;
            doLoad();
        }
    }

    @Override
    public int getPluginFunc() {
        return 32;
    }

    @Override
    public String getPluginInfo() {
        return "Brief:Android PluginQianxun Plugin; PluginVersion:0.1; SDK Version:1.0; Platform:Android; Programmer:jdoe";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onLifeCycle(ActivityLifeCycle state, Bundle params) {

    }


}
