package de.brarifen.android.base.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import de.brarifen.android.base.R;
import de.brarifen.android.base.model.IPlace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class provides methods to download various assets (like mp3-files) from the backend and
 * place them in the app data directories.
 *
 */
public class AssetUtil {

    private HashMap<Integer, File> mMediaDirectories;

    /**
     * Since this class creates a few directories on the device, it needs to know the context
     *
     * @param context application's context to get the cache directory
     */
    public AssetUtil(Context context) {
        // With a null context the directory map stays null, so no other method here can be used.
        if (context != null) {
            mMediaDirectories = new HashMap<>();
            prepareDirectoryStructure(context.getCacheDir());
        } else {
            Log.e("WanderbirdApp", "AssetUtil: Context was null.");
        }
    }

    /**
     * Downloads an asset from a URL by providing the right type call, this method will download and
     * place that asset in the correct folder on the device.
     *
     * @param assetUrl      URL of asset
     * @param relativePath  relative path
     * @param filename      filename to store it under
     * @param type          type call
     * @param downloadEvent callback
     */
    public void downloadAsset(String assetUrl, String relativePath, String filename, int type,
                              AssetDownloadListener downloadEvent) {
        // create directory
        File directory = new File(mMediaDirectories.get(type), relativePath);
        // The relative path is created below the type's directory before the task opens the file,
        // because FileOutputStream does not create parent folders.
        directory.mkdirs();

        // get full path and filename
        String pathSource = new File(mMediaDirectories.get(type), relativePath + filename).getAbsolutePath();

        // check and start
        if (URLUtil.isValidUrl(assetUrl)) {
            DownloadFilesTask downloadFilesTask = new DownloadFilesTask(downloadEvent);
            downloadFilesTask.execute(assetUrl, pathSource);
        } else {
            Log.e("WanderbirdApp", "AssetUtil::downloadAsset: Trying to download invalid URL: " + assetUrl );
        }
    }

    /**
     * Downloads all assets for a set of places
     *
     * @param places what places
     * @param type   type
     * @param context application context
     */
    public void downloadAssets(List<IPlace> places, int type, Context context) {
        // Places whose file already exists are skipped, so repeated calls only fetch what is
        // missing.
        for (final IPlace place : places) {
            // Build media asset URL
            final String fileName = place.getSlug() + ".mp3";
            // The leading and trailing slashes let the path be joined directly, e.g. slug "foo"
            // gives "/foo/<prefix>/" and the file "/foo/<prefix>/foo.mp3".
            final String relativePath =
                    "/" + place.getSlug() + "/" + context.getString(R.string.lang_prefix) + "/";
            final String audioFileUrl =
                    context.getString(R.string.app_base_url) + context.getString(R.string.backend_media_dir_places) + relativePath + fileName;

            // Check if file already exists
            String downloadPath =
                    getMediaDirectory(type).getPath() + relativePath + fileName;
            // This is the same path that downloadAsset builds from the type directory, relative
            // path and file name, so the check matches where the file is written.
            if (assetDownloaded(downloadPath)) {
                continue;
            }

            // Download asset
            downloadAsset(audioFileUrl, relativePath, fileName, type, new AssetDownloadListener() {
                @Override
                public void onSuccess() {
                    Log.i("WanderbirdApp", "AssetUtil::onSuccess: Downloaded " + audioFileUrl);
                }

                @Override
                public void onFailure() {
                    Log.e("WanderbirdApp", "AssetUtil::onFailure: Could not download " + audioFileUrl);
                }
            });
        }
    }

    /*
     * Helper: Creates the directory structure for media assets (type 2: tours, type 1: places)
     */
    private void prepareDirectoryStructure(File cacheDir) {
        try {
            File directory;

            directory = new File(cacheDir + "/media");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Type keys are fixed: 2 maps to tours and 1 to places; any other type yields null
            // from getMediaDirectory.
            mMediaDirectories.put(2, new File(directory + "/tours"));
            if (!mMediaDirectories.get(2).exists()) {
                mMediaDirectories.get(2).mkdirs();
            }
            mMediaDirectories.put(1, new File(directory + "/places"));
            if (!mMediaDirectories.get(1).exists()) {
                mMediaDirectories.get(1).mkdirs();
            }
       } catch (SecurityException e) {
            Log.e("WanderbirdApp", "Could not create directory structure: " + e.getMessage(), e);
        }
    }

    public File getMediaDirectory(int type) {
        return mMediaDirectories.get(type);
    }

    /**
     * Simple method to check if a certain asset has already been downloaded
     *
     * @param assetPath path of asset
     * @return true when asset exists
     */
    public boolean assetDownloaded(String assetPath) {
        File file = new File(assetPath);
        return file.exists();
    }

    /*
     * Helper: Downloads an asset from the provided URL and writes it to the local file at the
     * second provided path
     *
     */
    private class DownloadFilesTask extends AsyncTask<String, Void, Boolean> {

        private AssetDownloadListener listener;

        /**
         * The listener may be null; onPostExecute then reports nothing.
         */
        DownloadFilesTask(AssetDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... fileUrls) {
            try {
                Request request = new Request.Builder().url(fileUrls[0]).build();
                OkHttpClient okHttpClient = new OkHttpClient();
                Response response = okHttpClient.newCall(request).execute();

                // Download file if response code is successful
                if (response.isSuccessful()) {
                    OutputStream os = new FileOutputStream(fileUrls[1]);
                    InputStream is = response.body().byteStream();
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // read returns -1 only at end of stream, so a read of 0 bytes writes nothing
                    // and the loop continues.
                    try {
                        while ((bytesRead = is.read(buffer, 0, 1024)) >= 0) {
                            os.write(buffer, 0, bytesRead);
                        }
                        os.flush();
                    } catch (Exception e) {
                        // Remove the incomplete file so a later download attempt fetches it again.
                        new File(fileUrls[1]).delete();
                        os.close();
                        throw e;
                    }
                    os.close();
                    is.close();
                } else {
                    Log.e("WanderbirdApp", "AssetUtil::doInBackground: Unable to download asset. Response code: " + response.code());
                    // A non-2xx response writes no file, so assetDownloaded stays false for this
                    // asset.
                    return false;
                }
            } catch (Exception e) {
                Log.e("WanderbirdApp", "AssetUtil::doInBackground: Unable to download asset: ", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                if (result) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }

    }

    public interface AssetDownloadListener {
        void onSuccess();
        void onFailure();
    }

}
