package com.eldara.crm.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP into the configured folder, at most maxDownloadThread at a time, and
 * reports each task's progress to the one DownloadListener registered for it, on the main
 * thread. Tasks are kept in memory for the life of the process; a paused or failed task resumes
 * from the bytes already saved when the server honours a Range request.
 */
public class DownloadManager {

	private static DownloadManager instance;

	private DownloadConfig config;
	private ExecutorService executor;
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private final Map<String, DownloadListener> listeners = new HashMap<String, DownloadListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized void init(DownloadConfig config) {
		this.config = config;
		if (executor != null) {
			executor.shutdown();
		}
		executor = Executors.newFixedThreadPool(config.maxDownloadThread);
	}

	/** A copy of every task added so far. */
	public synchronized List<DownloadTask> getAllDownloadTask() {
		return new ArrayList<DownloadTask>(tasks);
	}

	public synchronized DownloadTask findDownloadTaskById(String id) {
		for (DownloadTask task : tasks) {
			if (task.id.equals(id)) {
				return task;
			}
		}
		return null;
	}

	public synchronized DownloadListener getDownloadListenerForTask(DownloadTask task) {
		return listeners.get(task.id);
	}

	public synchronized void updateDownloadTaskListener(DownloadTask task, DownloadListener listener) {
		listeners.put(task.id, listener);
	}

	public synchronized void removeDownloadTaskListener(DownloadTask task) {
		listeners.remove(task.id);
	}

	/**
	 * Registers the listener for the task and starts downloading it, unless it is already waiting
	 * or downloading. A new task gets its id from the configured DownloadTaskIDCreator and is
	 * saved as <save folder>/<name> (the last part of the url when it has no name); a task whose
	 * id is already known is taken as that earlier task.
	 */
	public synchronized void addDownloadTask(DownloadTask task, DownloadListener listener) {
		if (task.id == null) {
			task.id = config.downloadTaskIDCreator.createId(task);
		}
		DownloadTask known = findDownloadTaskById(task.id);
		if (known == null) {
			if (task.name == null) {
				task.name = task.url.substring(task.url.lastIndexOf('/') + 1);
			}
			task.downloadSavePath = config.downloadSavePath + File.separator + task.name;
			tasks.add(task);
		} else {
			task = known;
		}
		listeners.put(task.id, listener);
		if (task.status != DownloadTask.STATUS_PENDING && task.status != DownloadTask.STATUS_RUNNING) {
			start(task, false);
		}
	}

	/** Stops a waiting or running task, keeping what was saved; the listener hears onDownloadPaused. */
	public synchronized void pauseDownload(DownloadTask task) {
		if (task.status == DownloadTask.STATUS_PENDING || task.status == DownloadTask.STATUS_RUNNING) {
			task.status = DownloadTask.STATUS_PAUSED;
		}
	}

	/** Continues a paused, failed or canceled task; the listener hears onDownloadResumed. */
	public synchronized void resumeDownload(DownloadTask task) {
		if (task.status != DownloadTask.STATUS_PENDING && task.status != DownloadTask.STATUS_RUNNING
				&& task.status != DownloadTask.STATUS_FINISHED) {
			start(task, true);
		}
	}

	/** Stops the task and deletes its file; the listener hears onDownloadCanceled. */
	public synchronized void cancelDownload(DownloadTask task) {
		if (task.status == DownloadTask.STATUS_PENDING || task.status == DownloadTask.STATUS_RUNNING) {
			task.status = DownloadTask.STATUS_CANCELED;
		} else {
			task.status = DownloadTask.STATUS_CANCELED;
			new File(task.downloadSavePath).delete();
			task.downloadFinishedSize = 0;
			report(task, DownloadTask.STATUS_CANCELED);
		}
	}

	private void start(final DownloadTask task, final boolean resume) {
		task.status = DownloadTask.STATUS_PENDING;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(task, resume);
			}
		});
	}

	private void download(final DownloadTask task, final boolean resume) {
		synchronized (this) {
			if (task.status != DownloadTask.STATUS_PENDING) {
				finishStopped(task);
				return;
			}
			task.status = DownloadTask.STATUS_RUNNING;
		}
		post(task, new Event() {
			@Override
			public void fire(DownloadListener listener) {
				if (resume) {
					listener.onDownloadResumed(task);
				} else {
					listener.onDownloadStart(task);
				}
			}
		});
		File file = new File(task.downloadSavePath);
		HttpURLConnection connection = null;
		try {
			long start = resume && file.exists() ? file.length() : 0;
			connection = (HttpURLConnection) new URL(task.url).openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			if (start > 0) {
				connection.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + task.url);
			}
			long length = connection.getContentLength();
			task.downloadFinishedSize = start;
			task.downloadTotalSize = length < 0 ? 0 : start + length;
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file, start > 0);
			try {
				byte[] buffer = new byte[8192];
				long lastReport = 0;
				int count;
				while (task.status == DownloadTask.STATUS_RUNNING && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					task.downloadFinishedSize += count;
					if (System.currentTimeMillis() - lastReport > 200) {
						lastReport = System.currentTimeMillis();
						reportProgress(task);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			synchronized (this) {
				if (task.status == DownloadTask.STATUS_RUNNING) {
					task.status = DownloadTask.STATUS_FINISHED;
					task.downloadTotalSize = task.downloadFinishedSize;
					reportProgress(task);
					report(task, DownloadTask.STATUS_FINISHED);
				} else {
					finishStopped(task);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			synchronized (this) {
				if (task.status == DownloadTask.STATUS_RUNNING) {
					task.status = DownloadTask.STATUS_FAILED;
					report(task, DownloadTask.STATUS_FAILED);
				} else {
					finishStopped(task);
				}
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Reports a task that a pause or cancel stopped, deleting the file of a canceled one. */
	private void finishStopped(DownloadTask task) {
		if (task.status == DownloadTask.STATUS_CANCELED) {
			new File(task.downloadSavePath).delete();
			task.downloadFinishedSize = 0;
		}
		report(task, task.status);
	}

	private void reportProgress(final DownloadTask task) {
		final long finished = task.downloadFinishedSize;
		final long total = task.downloadTotalSize;
		post(task, new Event() {
			@Override
			public void fire(DownloadListener listener) {
				listener.onDownloadUpdated(task, finished, total);
			}
		});
	}

	private void report(final DownloadTask task, final int status) {
		post(task, new Event() {
			@Override
			public void fire(DownloadListener listener) {
				switch (status) {
				case DownloadTask.STATUS_PAUSED:
					listener.onDownloadPaused(task);
					break;
				case DownloadTask.STATUS_CANCELED:
					listener.onDownloadCanceled(task);
					break;
				case DownloadTask.STATUS_FINISHED:
					listener.onDownloadSuccessed(task);
					break;
				case DownloadTask.STATUS_FAILED:
					listener.onDownloadFailed(task);
					break;
				default:
					break;
				}
			}
		});
	}

	private interface Event {
		void fire(DownloadListener listener);
	}

	/** Runs the event on the main thread with the listener registered for the task then, if any. */
	private void post(final DownloadTask task, final Event event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadListener listener;
				synchronized (DownloadManager.this) {
					listener = listeners.get(task.id);
				}
				if (listener != null) {
					event.fire(listener);
				}
			}
		});
	}
}
