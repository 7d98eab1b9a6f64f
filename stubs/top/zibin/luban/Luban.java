/*
 * Stand-in for Luban (top.zibin.luban), which no registry here serves: the builder the app
 * chains (with, load, ignoreBy, setTargetDir, setCompressListener, launch). launch() does not
 * re-encode anything: it copies each given file, as it is, into the target folder and, per file,
 * calls onStart and then onSuccess(copy) or onError(cause). It runs on the calling thread, so
 * the callbacks have happened when launch() returns.
 */
package top.zibin.luban;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Luban {

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        /** Size in KB under which the real library leaves a file as it is; every file is copied as it is here. */
        private int ignoreSizeKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(List<String> list) {
            if (list != null) {
                paths.addAll(list);
            }
            return this;
        }

        public Builder ignoreBy(int size) {
            ignoreSizeKb = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The published Luban runs this work on a background executor and posts onStart, onSuccess
         * and onError to the main thread through a Handler, so its callbacks come after launch()
         * returns. Here they all run on the caller's thread before it returns, and an error on one
         * file does not stop the loop from going on to the next.
         */
        public void launch() {
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            long stamp = System.currentTimeMillis();
            for (int i = 0; i < paths.size(); i++) {
                if (listener != null) {
                    listener.onStart();
                }
                File copy;
                try {
                    copy = copy(paths.get(i), dir, stamp + "_" + i + "_");
                } catch (IOException | RuntimeException e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                    continue;
                }
                if (listener != null) {
                    listener.onSuccess(copy);
                }
            }
        }

        private static File copy(String path, File dir, String prefix) throws IOException {
            if (path == null) {
                throw new FileNotFoundException("null path");
            }
            File source = new File(path);
            if (!source.isFile()) {
                throw new FileNotFoundException(path);
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = new File(dir, prefix + source.getName());
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return target;
        }
    }
}
