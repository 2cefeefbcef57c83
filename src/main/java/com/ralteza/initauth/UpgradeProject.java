/*
 * Offers and installs an update: updata compares the server's version with the installed
 * versionName and, if it is newer, asks the user; on "yes" download fetches the package on a
 * worker thread into the app's files directory, then posts back through the caller's Handler to
 * start the system installer and send message 3, or to delete the file and show a failure toast.
 */
package com.ralteza.initauth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本升级：比较版本，询问，下载安装包并交给系统安装
 */
public class UpgradeProject {

    private static final String APK_NAME = "upgrade.apk";

    /**
     * 安装包的保存路径（InitAuth 的 initauth 目录，所有人可读，安装程序才能读取）
     */
    public static String getStringDownloadApkPath(Context context) {
        // Example result: "<filesDir>/initauth/upgrade.apk"; each download writes over the same
        // file.
        return context.getFilesDir().getPath() + "/" + "initauth" + "/" + APK_NAME;
    }

    /**
     * appVer 比已安装的 versionName 新时询问是否升级；是：下载、安装并发消息 3；否：继续运行
     */
    public static void updata(final Handler handler, final Context context, final UpgradeInfo info) {
        String curVer;
        try {
            // If the installed package info cannot be read, nothing is shown and the app just goes
            // on.
            curVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A missing info or version, or a version that is not newer, also returns without a
        // dialog.
        if (info == null || info.appVer == null || !isNewer(info.appVer, curVer)) {
            return;
        }

        // The dialog cannot be dismissed with back, so it only closes through one of its two
        // buttons.
        new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage(info.appTip)
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Download needs the Handler passed in, because its result is posted back
                        // through it.
                        download(handler, context, info.appUrl);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 逐段比较数字版本号，如 1.10 比 1.9 新；缺少的段按 0 算
     */
    private static boolean isNewer(String newVer, String curVer) {
        // The dot is escaped because split takes a regular expression; a null current version
        // counts as no parts, so any non-zero new part wins.
        String[] n = newVer.trim().split("\\.");
        String[] c = curVer == null ? new String[0] : curVer.trim().split("\\.");
        // Example: "1.10" against "1.9" gives 1 = 1, then 10 > 9, so newer; "2.0" against "2"
        // gives 2 = 2, then 0 against the missing 0, so not newer.
        for (int i = 0; i < Math.max(n.length, c.length); i++) {
            long a = i < n.length ? number(n[i]) : 0;
            long b = i < c.length ? number(c[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Equal versions are not newer, so the same release is never offered again.
        return false;
    }

    /** 版本段开头的数字 */
    private static long number(String part) {
        int end = 0;
        // At most 18 digits are read, which always fits in a long, so parseLong cannot overflow.
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // Example: "3beta" gives 3; "beta" or "" gives 0.
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    private static void download(final Handler handler, final Context context, final String appUrl) {
        // The progress dialog is created and shown on the calling thread, before the worker
        // starts, and is dismissed only in the posted result.
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("正在下载新版本，请稍候…");
        progress.setCancelable(false);
        progress.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = new File(getStringDownloadApkPath(context));
                boolean ok = false;
                InputStream in = null;
                OutputStream out = null;
                try {
                    // Creates the initauth directory if needed; without it FileOutputStream would
                    // fail and the download would count as failed.
                    apk.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(appUrl).openConnection();
                    // Any status other than 200 leaves ok false, so the file is deleted and the
                    // failure toast shown.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();
                        out = new FileOutputStream(apk);
                        byte[] buffer = new byte[4 * 1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        // readable by everyone (second argument false), so that the system
                        // installer can open a file inside the app's private storage.
                        apk.setReadable(true, false);
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed even after an exception; closing the output also
                    // finishes writing the file before the installer sees it.
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                // ok is copied into a final local so the posted Runnable can read it.
                final boolean done = ok;
                // The dialog, toast and activity start run through the Handler, on its thread,
                // since the worker thread must not touch the UI.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (!done) {
                            // Removes a partial file so a later attempt starts clean.
                            apk.delete();
                            Toast.makeText(context, "新版本下载失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A file: Uri with the package MIME type is what opens the system
                        // installer; NEW_TASK lets a non-activity context start it.
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // Message 3 is sent only after a successful download, once the installer
                        // has been started.
                        handler.sendEmptyMessage(3);
                    }
                });
            }
        }).start();
    }
}
