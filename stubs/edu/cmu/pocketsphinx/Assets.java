// Stand-in for PocketSphinx's Assets (the library is served by no registry here): gives the folder
// under the app's files where the recognizer's model and grammar files are kept.
package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Assets {

    private final File syncDir;

    public Assets(Context context) {
        syncDir = new File(context.getFilesDir(), "sync");
    }

    /**
     * Copies no assets, unlike PocketSphinx.
     */
    public File syncAssets() throws IOException {
        if (!syncDir.isDirectory() && !syncDir.mkdirs()) {
            throw new IOException("Cannot create " + syncDir);
        }
        return syncDir;
    }
}
