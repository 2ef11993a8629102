/*
 * Callback that is run once GolfDeleteFileUtils finishes deleting a batch.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

public interface DeleteFileListener {
	public void onDeleteComplete();
}
