/*
 * Runs on its own thread and copies each asset under the codeFile folder whose name ends in .jar
 * into the directory held by the activity's codeFileCachePath, keeping the file name. The activity
 * is used only for its asset manager and that path. Nothing is reported back, so a caller cannot
 * learn from this class when the copy finished or whether it succeeded.
 */
package com.dallanex.upay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class AssetJarCopyThread extends Thread {
    final UpayLoadingActivity activity;

    AssetJarCopyThread(UpayLoadingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        super.run();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Lists the names under codeFile; any name without the .jar suffix is skipped by the
            // test below.
            String[] fileList = activity.getAssets().list("codeFile");
            int nFileCount = fileList.length;
            for (int i = 0; i < nFileCount; i++) {
                if (fileList[i].endsWith(".jar")) {
                    in = activity.getAssets().open("codeFile/" + fileList[i]);
                    File outfile = new File(activity.codeFileCachePath + "/" + fileList[i]);
                    // createNewFile does nothing if the file already exists, and FileOutputStream
                    // then truncates it, so an earlier copy is overwritten.
                    outfile.createNewFile();
                    out = new FileOutputStream(outfile);

                    int len = 0;
                    byte[] buffer = new byte[1024];
                    // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                    // asset.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.close();
                }

            }
        } catch (IOException e) {
            // The first IOException ends the whole loop, so later jars are not copied; the finally
            // block closes whichever streams were opened last.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
