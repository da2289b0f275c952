/*
 * Declares four no-argument callbacks for a download's start, finish, error and progress.
 */
package com.sonyericsson.musicmate;

public interface DownloadListener {

	void onStart();

	void onFinish();

	void onError();

	void onUpdate();

}
