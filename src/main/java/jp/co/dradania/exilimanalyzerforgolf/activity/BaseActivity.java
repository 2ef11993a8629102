/*
 * Base of the app's screens. onCreate fills mContext and passes the activity to
 * ScreenUtil.setScale before the framework's own onCreate runs. setContentView gives the inflated
 * root view to ScreenUtil.initScale before the three init hooks run. Views given to addListener
 * report their clicks to this activity's onClick, which subclasses override.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;

/**
 * The screens' base: mContext is set before the subclass sets its content view, and
 * initView, initListener and initData run in that order once the layout is in place.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        ScreenUtil.setScale(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The content frame's first child is the root of the layout just set, so getChildAt(0)
        // expects the layout to have that one root.
        ScreenUtil.initScale(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        initView();
        initListener();
        initData();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected void addListener(View view) {
        // A null view is skipped, so a layout without that id simply gets no listener.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * Clicks are ignored by default; a screen that registers views with addListener overrides this
     * to act on them.
     */
    @Override
    public void onClick(View v) {
    }
}
