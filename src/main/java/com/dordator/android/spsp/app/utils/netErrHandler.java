/*
 * Records a network error with a timestamp and, when a user is stored, the user's phone, in
 * neterr-spsp.txt under the app's files directory. The file is capped by size: a file under 200000
 * bytes is appended to through addContent, otherwise it is recreated holding only the new record.
 */
package com.dordator.android.spsp.app.utils;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.MyApplication;
import com.dordator.android.spsp.base.utils.PreferencesUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class netErrHandler {

    public static void handlerMsg(String neturl) {

        try {

            SimpleDateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String curtime = dataformat.format(new Date(System.currentTimeMillis()));
            String logHead = "\n\n\n" +
                    "================================================================" +
                    "\n\n" + curtime + "\n" +
                    "\n" +
                    "================================================================" +
                    "\n" +
                    "\n";

            JSONObject userobj = PreferencesUtil.getInstatnce(MyApplication.getInstanse()).getUser(MyApplication.getInstanse());
            String usrinfo = "";
            if (userobj != null) {
                String name = userobj.getString("phone");
                usrinfo = "账号： " + name + "\n\n  =================   ";
            }

            String result = logHead + usrinfo + neturl;
            String fileName = "neterr-spsp.txt";
            String path = "";


            // Writing happens only when external storage reports MEDIA_MOUNTED, although the path
            // is inside getFilesDir(); otherwise the record is dropped.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = MyApplication.getInstanse().getFilesDir() + "/crash-spsp/";


                File f = new File(path + fileName);

                long leng=   f.length();

                // A missing file reports length 0, so a first write, an empty file and a file of
                // 200000 bytes or more all take the else branch. There FileOutputStream without
                // append truncates, so a 250000-byte log is replaced by this single record.
                if(leng>0&&leng< 200000){
                    addContent(path + fileName, result.toString());
                }else {

                    // Creates crash-spsp if absent; the append branch runs only when the file
                    // already has content, so its directory exists.
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    OutputStreamWriter write = null;
                    BufferedWriter out = null;

                    try {

                        write = new OutputStreamWriter(new FileOutputStream(
                                path + fileName), Charset.forName("UTF-8"));

                        out = new BufferedWriter(write, 8192);
                    } catch (Exception e2) {
                        // just catch the exception
                    }

                    try {
                        out.write(result);
                        out.flush();
                    } finally {
                        out.close();
                    }

                }



            }

        } catch (Exception ex) {
            // just handle the exception
        }
    }


    /**
     * Opens filePath in append mode as UTF-8 behind an 8192-character buffer, writes ccontent and
     * closes in finally. Write errors are printed, not thrown.
     */
    public static void addContent(String filePath, String ccontent) {

        OutputStreamWriter write = null;
        BufferedWriter out = null;

        try {

            write = new OutputStreamWriter(new FileOutputStream(
                    filePath, true), Charset.forName("UTF-8"));

            out = new BufferedWriter(write, 8192);
        } catch (Exception e) {
            // just catch the exception
        }

        try {
            try {
                out.write(ccontent);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
