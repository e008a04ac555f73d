/*
 * Downloads one URL with OkHttp into outputFile and reports to a DownloadCallback on the main
 * thread. start builds a ProgressTask whose doInBackground streams the response body into the file
 * while publishing whole-number percentages. It then wires the three callback adapters as the
 * task's progress, error and result actions, runs the task, and keeps it in task so cancel can
 * stop it.
 */
package app.device.download;

import android.util.Log;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDownloader {
    public final String url;
    public final File outputFile;
    /**
     * Null until start has run, and null again after cancel.
     */
    public ProgressTask<Integer, File> task;

    public FileDownloader(String url, File outputFile) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(outputFile, "outputFile");
        this.url = url;
        this.outputFile = outputFile;
    }

    /**
     * With no task started this only clears the field.
     */
    public final void cancel() {
        ProgressTask<Integer, File> progressTask = this.task;
        if (progressTask != null) {
            progressTask.cancel();
        }
        this.task = null;
    }

    public final void start(DownloadCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        Log.e("CYC", "url=" + this.url);
        ProgressTask<Integer, File> task = new ProgressTask<Integer, File>() {

            // Rethrows any Throwable, checked ones included, without declaring it: the unchecked
            // cast to T is erased, and the RuntimeException return type only lets the caller write
            // throw; it never returns.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }

            @Override
            public File doInBackground() {
                try {
                    OkHttpClient client = new OkHttpClient.Builder().build();
                    Request.Builder builder = new Request.Builder();
                    builder.url(getUrl());
                    Request request = builder.build();
                    Response response = client.newCall(request).execute();
                    Log.e("CYC", response.message());
                    // A non-2xx status ends the run with an IOException that has no message, and
                    // that exception reaches onError.
                    if (!response.isSuccessful()) {
                        throw new IOException();
                    }

                    ResponseBody body = response.body();
                    if (body == null) {
                        throw new IOException();
                    }

                    // OkHttp reports -1 when the length is unknown; then no progress is published
                    // and the loop ends only when read reports no bytes.
                    long max = body.contentLength();
                    // Removed first because createNewFile returns false for a file that already
                    // exists.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    if (!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()) {
                        throw new IOException("Failed to make directory");
                    }
                    if (!outputFile.createNewFile()) {
                        throw new IOException("Failed to create file");
                    }
                    InputStream byteStream = body.byteStream();
                    Throwable inputError = null;

                    try {
                        InputStream stream = byteStream;
                        long contentLength = max;

                        // Fall back to the bytes currently readable when no length is reported.
                        if (contentLength == 0L) {
                            contentLength = stream.available();
                        }
                        byte[] buffer = new byte[16384];
                        long bytesWritten = 0;

                        Throwable outputError = null;
                        FileOutputStream outputStream = new FileOutputStream(outputFile);
                        try {
                            FileOutputStream fileOutputStream = outputStream;

                            while (true) {
                                int read = stream.read(buffer);

                                if (read > 0) {
                                    fileOutputStream.write(buffer, 0, read);
                                    bytesWritten += (long) read;
                                    if (contentLength > 0L) {
                                        // The product is computed as a long before dividing: with
                                        // 1,000,000 expected bytes and 16,384 written, 100 * 16384
                                        // / 1000000 gives 1.
                                        publishProgress((int) (100L * bytesWritten / contentLength));
                                    }

                                    // Stops as soon as the expected length is reached, even if the
                                    // stream could still deliver more bytes.
                                    if ((contentLength > 0L && bytesWritten >= contentLength) || stream.available() <= -1) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        catch (Throwable error) {
                            outputError = error;
                            throw error;
                        }
                        finally {
                            // Kotlin's closeFinally closes the file and, when the body threw, adds
                            // any close failure to that error as suppressed instead of replacing
                            // it.
                            CloseableKt.closeFinally(outputStream, outputError);
                        }

                    }
                    catch (Throwable throwable) {
                        inputError = throwable;
                        throw throwable;
                    }
                    finally {
                        CloseableKt.closeFinally(byteStream, inputError);
                    }

                    return outputFile;
                }
                catch (Throwable thiz) {
                    throw rethrow(thiz);
                }
            }
        };
        // All three actions are set before execute so that the first progress value already finds
        // its listener.
        task.setProgressAction(new ProgressCallback(callback));
        task.setErrorAction(new ErrorCallback(callback));
        task.setResultAction(new SuccessCallback(callback));

        task.execute();
        this.task = task;
    }

    public final String getUrl() {
        return this.url;
    }

    /**
     * ProgressTask delivers every one of these on the Android main thread.
     */
    public interface DownloadCallback {

        public void onProgress(int progress);

        public void onSuccess(File outputFile);

        public void onError(Throwable th);
    }
}
