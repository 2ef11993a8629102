/*
 * Serves as the base for the pages that show one or two golf results side by side. It reads the
 * two-result flag and both results from the arguments or the saved state. It then inflates the
 * subclass's layout into rootView and calls initViews, so subclasses can look up their views from
 * there. It also fills the shared header bars and offers half-up rounding helpers.
 * updateGolfResult only stores the new results; subclasses override it and refresh their views
 * after calling super.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;

public abstract class MTFragment extends Fragment {

    /**
     * Bundle keys shared by the creation arguments and the saved state, so whoever builds the
     * arguments must use these same keys.
     */
    public static final String KEY_IS_TWO_VALUE = "itemIs_TwoValue";
    public static final String KEY_RESULT_VALUE_1 = "itemResultValue1";
    public static final String KEY_RESULT_VALUE_2 = "itemResultValue2";

    protected View rootView;
    protected boolean isTwoValue;
    protected GolfResult golfResult1;
    protected GolfResult golfResult2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence, as it holds any results given later by updateGolfResult.
        // Arguments are read only on a fresh start.
        if (savedInstanceState == null && getArguments() != null) {
            isTwoValue = getArguments().getBoolean(KEY_IS_TWO_VALUE, false);
            golfResult1 = (GolfResult) getArguments().getSerializable(KEY_RESULT_VALUE_1);
            golfResult2 = (GolfResult) getArguments().getSerializable(KEY_RESULT_VALUE_2);
        } else if (savedInstanceState != null) {
            isTwoValue = savedInstanceState.getBoolean(KEY_IS_TWO_VALUE, false);
            golfResult1 = (GolfResult) savedInstanceState.getSerializable(KEY_RESULT_VALUE_1);
            golfResult2 = (GolfResult) savedInstanceState.getSerializable(KEY_RESULT_VALUE_2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already set rootView by this point, so initViews can find views in it.
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current results are saved rather than the original arguments, so values set by
        // updateGolfResult survive recreation.
        outState.putSerializable(KEY_IS_TWO_VALUE, isTwoValue);
        outState.putSerializable(KEY_RESULT_VALUE_1, golfResult1);
        outState.putSerializable(KEY_RESULT_VALUE_2, golfResult2);
    }

    public void updateGolfResult(GolfResult golfResult1, GolfResult golfResult2) {
        this.golfResult1 = golfResult1;
        this.golfResult2 = golfResult2;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Both header bars contain the same child IDs, so each lookup first narrows to its own bar. A
     * null result sets null text, which clears that header.
     */
    protected void setMtTimeClubType() {
        TextView mtDateTextView1 = (TextView) rootView.findViewById(R.id.header_bar_1)
                .findViewById(R.id.mt_pager_header_time_text_1);
        mtDateTextView1.setText(golfResult1 != null
                ? mtTimeFormat(golfResult1.dateTime)
                : null);
        TextView mtLevelTextView1 = (TextView) rootView.findViewById(R.id.header_bar_1)
                .findViewById(R.id.mt_pager_header_info_text_1);
        mtLevelTextView1.setText(golfResult1 != null
                ? String.format("%s", golfResult1.getCmtFlagString("·"))
                : null);

        TextView mtDateTextView2 = (TextView) rootView.findViewById(R.id.header_bar_2)
                .findViewById(R.id.mt_pager_header_time_text_1);
        mtDateTextView2.setText(golfResult2 != null
                ? mtTimeFormat(golfResult2.dateTime)
                : null);
        TextView mtLevelTextView2 = (TextView) rootView.findViewById(R.id.header_bar_2)
                .findViewById(R.id.mt_pager_header_info_text_1);
        mtLevelTextView2.setText(golfResult2 != null
                ? String.format("%s", golfResult2.getCmtFlagString("·"))
                : null);
    }

    /**
     * Reformats a timestamp in yyyy-MM-dd HH:mm:ss form into yyyy/MM/dd HH:mm, dropping the
     * seconds. Empty, null or unparseable input returns null, and a parse failure also prints its
     * stack trace.
     */
    private String mtTimeFormat(String videoTime) {
        if (!TextUtils.isEmpty(videoTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = sdf.parse(videoTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                return sdf2.format(date);
            }
        }
        return null;
    }


    /**
     * Rounds to the nearest whole number, with ties going away from zero: 12.5 gives 13 and -12.5
     * gives -13. BigDecimal(double) keeps the exact binary value, so the tie rule applies only
     * when the double is exactly a half.
     */
    protected int doubleToIntHalfUp(double value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.intValue();
    }

    /**
     * Rounds to two decimal places using the same half-up rule; for example, 3.14159 gives 3.14.
     */
    protected double doubleLiveTwoPoint(double value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}
