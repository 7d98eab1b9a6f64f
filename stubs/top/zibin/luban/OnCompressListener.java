/*
 * Stand-in for Luban's OnCompressListener (top.zibin.luban), which no registry here serves:
 * the callbacks Luban.Builder.launch() makes for each file.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called before a file is handled. */
    void onStart();

    /** Called with the file written to the target folder. */
    void onSuccess(File file);

    /** Called when a file cannot be read or written. */
    void onError(Throwable e);
}
