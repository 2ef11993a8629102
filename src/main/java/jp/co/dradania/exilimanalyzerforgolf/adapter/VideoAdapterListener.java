/*
 * Declares three callbacks for video list events: a loaded flag, a clicked position with its
 * WWVideoInfo, and a change notice with no arguments.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

/**
 * 定义和Adapter相关的监听函数
 */
public interface VideoAdapterListener {

    void onSourceLoaded(boolean isSourceLoaded);

    void onItemClicked(int position, WWVideoInfo videoInfo);

    void onChoiceVideoChanged();
}
