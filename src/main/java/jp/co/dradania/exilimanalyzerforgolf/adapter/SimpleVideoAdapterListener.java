/*
 * Implements every VideoAdapterListener callback as a no-op, so a subclass can override only the
 * ones it needs.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

/**
 * ビデオAdapterの簡単なリスナー
 */
public class SimpleVideoAdapterListener implements VideoAdapterListener {

    @Override
    public void onSourceLoaded(boolean haveSource) {

    }

    @Override
    public void onItemClicked(int position, WWVideoInfo wwVideoInfo) {

    }

    @Override
    public void onChoiceVideoChanged() {

    }
}
