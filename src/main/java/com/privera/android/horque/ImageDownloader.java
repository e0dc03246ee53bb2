package com.privera.android.horque;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Downloads images on AsyncTasks, one task per target file. All callers waiting on that file are
 * reported together in a single DOWNLOAD_IMAGE_FINISHED message.
 */
public class ImageDownloader
{
	/**
	 * Downloads currently running, used to merge requests for the same
	 * target file.
	 */
	List<DownloadTask> downloadTasks = new ArrayList<>();

	/**
	 * Requests are merged by target file only. A second request for a file already downloading
	 * adds its id to that task, and its address is ignored. The task list is not synchronized, and
	 * onPostExecute removes tasks on the main thread, so calls should come from that thread too.
	 */
	public void enqueueDownload(String address, File file, String id)
	{
		// Check for a duplicate request so we don't download an image more
		// than once simultaneously
		boolean foundDuplicate = false;
		for(DownloadTask task: downloadTasks)
		{
			if (task.getFile().compareTo(file) == 0)
			{
				task.addId(id);
				foundDuplicate = true;
				break;
			}
		}
		
		if(!foundDuplicate)
		{
			DownloadTask task = new DownloadTask(this, file, id);
			downloadTasks.add(task);
			task.execute(address);
		}
	}
	
	public void removeTask(DownloadTask task) 
	{
		downloadTasks.remove(task);
	}
	
	/**
	 * Follows one 301 or 302 by hand, because HttpURLConnection does not follow redirects that
	 * switch between http and https. A second redirect is not followed. Any failure is logged and
	 * returns null.
	 */
	public static InputStream openImageStream(String downloadUrl) {
		
		try {
			Log.d("Horque", ">>>>>>>>>>>>>>>>>> IMAGE DOWNLOADER: " + downloadUrl);
			URL url = new URL(downloadUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			int redirectStatus = urlConnection.getResponseCode();
			if (redirectStatus == HttpURLConnection.HTTP_MOVED_PERM
					|| redirectStatus == HttpURLConnection.HTTP_MOVED_TEMP) {
				String newUrl = urlConnection.getHeaderField("Location");
				urlConnection = (HttpURLConnection)new URL(newUrl).openConnection();
			}
			
			// The body is decompressed only when the server labels it gzip.
			String contentEncoding = urlConnection.getContentEncoding();
			if (contentEncoding != null && contentEncoding.equals("gzip"))
				return new GZIPInputStream(new BufferedInputStream(
						urlConnection.getInputStream()));
			else
				return new BufferedInputStream(urlConnection.getInputStream());

		} catch (MalformedURLException e) {

			String msg = "";
			if (e.getMessage() != null) {
				msg = e.getMessage();
			} else {
				msg = "NULL EXCEPTION";
			}

			Log.e("Horque", "***ERROR: Malformed URL sent to HttpDownload  :  "
					+ downloadUrl + "\n" + msg);
			e.printStackTrace();

		} catch (Exception e) {

			Log.e("Horque", "***ERROR: " + e.toString());
			e.printStackTrace();
		}
		return null;
	}

	class DownloadTask extends AsyncTask<String, Void, Bitmap> {

		private final File targetFile;
		private Set<String> pendingIds = new HashSet<String>();
		private ImageDownloader owner;
		private boolean succeeded;

		public DownloadTask(ImageDownloader owner, File targetFile,
				String id) {
			super();
			this.owner = owner;
			this.targetFile = targetFile;
			addId(id);
		}

		/**
		 * Used to ensure we don't multiple download the same file simultaneously.
		 * @return The target file associated with this AsyncTask.
		 */
		public File getFile()
		{
			return targetFile;
		}

		public void addId(String id)
		{
			// Note the HashSet needs a non-null value as the hash key so we
			// replace null with an empty string
			id = (id == null) ? "" : id; 
			pendingIds.add(id);
		}

		private Bitmap decodeFromUrl(String address)
		{
			Bitmap bitmap = null;
	
			if (GameConfig.imageDownloadsEnabled == 1)
			{
				try {
					InputStream in = openImageStream(address);
					if (in != null)
					{
						// succeeded is set once a stream opens, even if decodeStream returns null
						// for undecodable data. It therefore means only that the image was
						// fetched.
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						succeeded = true;
						return bitmap;
					}
				} catch (Exception e) {
					Log.e("Horque", "***ERROR: " + e.toString());
					e.printStackTrace();
				}
				succeeded = false;
			}
			else
			{
				succeeded = false;
			}

			return bitmap;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			
			if (isCancelled()) result = null;
			
			String path = saveToFile(result);
			path = (path != null) ? path : "";
			// Only the empty id is waiting: also hand the saved file to the media scanner
			if (pendingIds.size() <= 1 && pendingIds.contains(""))
			{
				MediaScannerConnection.scanFile(HorqueActivity.getInstance(), new String[] { targetFile.toString() }, null, null);
			}

			// Every waiting id goes out in one message, with null ids sent as the empty string.
			// succeeded reflects the download, not the save.
			NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", succeeded, path, pendingIds.toArray(new String[pendingIds.size()]));
			
			// Once the task is removed, the next request for the same file starts a fresh download
			// instead of joining this one.
			owner.removeTask(this);
		}
		
		private String saveToFile(Bitmap bmp)
		{
			
			if(targetFile != null && bmp != null)
			{
				// An existing file is deleted first. A failed delete is only logged, and the write
				// still goes ahead.
				if (targetFile.exists()) {
					if (!targetFile.delete()) {
						Log.e("Horque", "***ERROR: Failed to delete file:" + this.targetFile.getName());
					}
				}

				// Save the bitmap to the file
				FileOutputStream out;
				try
				{
					out = new FileOutputStream(targetFile);
					try
					{
						// PNG is lossless, so the quality value 85 has no effect.
						bmp.compress(Bitmap.CompressFormat.PNG, 85, out);
						out.flush();
					}
					finally
					{
						out.close();
					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					return null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return null;
				}
				
				// The path is returned only after a complete write. Any failure returns null,
				// which onPostExecute turns into an empty path.
				return targetFile.getPath();				
			}
			
			return null;
		}
	}
}
