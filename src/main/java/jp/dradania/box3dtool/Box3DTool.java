/*
 * Custom RelativeLayout that inflates a layout holding a GLSurfaceView, wraps it in GLBox3DTool,
 * and passes on box type, view direction, full mode, rotations, visibility and image requests. The
 * constructor reads the BoxType, FullMode and ViewType XML attributes. It applies non-default
 * values in a Runnable posted to the inflated view, then marks itself initialised.
 * OnBoxInitFinished reaches a listener registered before or after that point. GLBox3DTool's
 * image-complete callback is passed on as OnBoxImageFinished.
 */
package jp.dradania.box3dtool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class Box3DTool extends RelativeLayout {

    // 〇 Variable

    // Other
    private GLBox3DTool boxView;

    // Interface
    private OnBox3DToolListener mListener = null;

    /**
     * OnBoxInitFinished follows the posted setup; OnBoxImageFinished follows each image-complete
     * callback from GLBox3DTool.
     */
    public interface OnBox3DToolListener {
        void OnBoxInitFinished();
        void OnBoxImageFinished();
    }

    // Bool
    private boolean isInited = false;
    /**
     * Set from the FullMode attribute and applied in the posted setup only when true.
     */
    private boolean isfull = false;

    // BoxType
    public enum BoxType {
        WHITEBOX(0),    //白い
        BLACKBOX(1),    //黒い
        COLORBOX(2);    //カラフル

        /**
         * The integer GLBox3DTool.ChangeBoxType receives; it matches the BoxType attribute value.
         */
        private int index;

        BoxType(int idx) {
            index = idx;
        }

        public int getIndex() {
            return index;
        }
    }
    private BoxType boxType = BoxType.WHITEBOX;

    // ViewType
    public enum ViewType {
        FRONTDIR(0),    //正面
        BACKDIR(1),     //裏面
        RIGHTDIR(2),    //右面
        LEFTDIR(3),     //左面
        TOPDIR(4),      //上面
        BOTTOMDIR(5);   //下面

        /**
         * The integer GLBox3DTool.SetViewType receives; it matches the ViewType attribute value.
         */
        private int index;

        ViewType(int idx) {
            index = idx;
        }

        public int getIndex() {
            return index;
        }
    }
    private ViewType viewType = ViewType.FRONTDIR;

    // Other
    private Context mContext;


    // 〇 Initialization
    public Box3DTool(Context context) {
        this(context, null);
    }
    public Box3DTool(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public Box3DTool(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs , defStyleAttr);
        // Only attributes actually present are returned by getIndex, so unset ones keep their
        // field defaults.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Box3DTool, defStyleAttr, 0);

        // AttribType
        for (int i = 0; i < typedArray.length(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.Box3DTool_BoxType) {
                int type = typedArray.getInt(attr, 0);
                // Any value other than 0–2 falls back to WHITEBOX.
                if(type == 0){
                    boxType = BoxType.WHITEBOX;
                }else if(type == 1){
                    boxType = BoxType.BLACKBOX;
                }else if(type == 2){
                    boxType = BoxType.COLORBOX;
                }else{
                	boxType = BoxType.WHITEBOX;
                }
            }else if (attr == R.styleable.Box3DTool_FullMode) {
                isfull = typedArray.getBoolean(attr,false);
            }else if (attr == R.styleable.Box3DTool_ViewType) {
                    int type = typedArray.getInt(attr, 0);
                    // Any value other than 0–5 falls back to FRONTDIR.
                    if (type == 0) {
                        viewType = ViewType.FRONTDIR;
                    } else if (type == 1) {
                        viewType = ViewType.BACKDIR;
                    } else if (type == 2) {
                        viewType = ViewType.RIGHTDIR;
                    } else if (type == 3) {
                        viewType = ViewType.LEFTDIR;
                    } else if (type == 4) {
                        viewType = ViewType.TOPDIR;
                    } else if (type == 5) {
                        viewType = ViewType.BOTTOMDIR;
                    } else {
                    	viewType = ViewType.FRONTDIR;
                    }
            }
        }
        // Must come after all reads; the TypedArray may not be used once recycled.
        typedArray.recycle();

        // inflate
        View view = LayoutInflater.from(context).inflate(R.layout.view_box3_dtool, null);

        // GLView
        boxView = new GLBox3DTool((GLSurfaceView) view.findViewById(R.id.box3d));
        addView(view);

        // ビュー配置後に属性の初期設定を反映
        view.post(new Runnable() {
            @Override
            public void run() {
                if(boxType != BoxType.WHITEBOX){
                    ChangeBoxType(boxType);
                }
                if(viewType != ViewType.FRONTDIR){
                    SetViewType(viewType);
                }
                if(isfull){
                    SetFullMode(isfull);
                }
                // Set before notifying, so a listener registered afterwards is told at once in
                // SetOnBox3DToolListener.
                isInited = true;
                if(mListener != null){
                    mListener.OnBoxInitFinished();
                }
            }
        });

        // ボックス画像完了時のリスナーをセット
        boxView.SetOnBox3DImageCompleteListener(new GLBox3DTool.OnBox3DImageCompleteListener() {
            @Override
            public void OnBox3DImageComplete() {
                if(mListener != null){
                    mListener.OnBoxImageFinished();
                }
            }
        });
    }


    // 〇 Method
    public Bitmap GetBoxImage(){
        // Returns whatever bitmap GLBox3DTool currently holds, without triggering rendering.
        return boxView.imagemap;
    }

    // ボックス画像取得
    public void GetBoxImage
            (float newRotationX, float newRotationY, float newRotationZ, float newX, float newY, float newZ)
    {
        boxView.GetGLImage(newRotationX, newRotationY, newRotationZ, newX, newY, newZ);
    }

    // Listener
    public void SetOnBox3DToolListener(OnBox3DToolListener listener){
        mListener = listener;
        // Covers registration after setup finished; before that, the posted Runnable makes the
        // call.
        if(isInited && mListener != null){
            mListener.OnBoxInitFinished();
        }
    }

    // 画像切替（白箱、黒箱、カラフル）
    public void ChangeBoxType(BoxType type){
        boxView.ChangeBoxType(type.getIndex());
    }

    // 方向切替
    public void SetViewType(ViewType type){
        boxView.SetViewType(type.getIndex());
    }

    public void SetFullMode(boolean isFull){
        boxView.SetFullMode(isFull);
    }

    // ボックスの表示（オイラー角回転と平行移動）
    public void EulerRotationWithTranslation
            (float newRotationX, float newRotationY, float newRotationZ, float newX, float newY, float newZ) {
        boxView.EulerRotationWithTranslation(newRotationX, newRotationY, newRotationZ, newX, newY, newZ);
    }

    // ボックスの表示（ロドリゲスの回転公式と平行移動）
    public void RodriguesRotationWithTranslation
            (float newRotationX, float newRotationY, float newRotationZ, float newX, float newY, float newZ) {

        boxView.RodriguesRotationWithTranslation(newRotationX, newRotationY, newRotationZ, newX, newY, newZ);
    }

    // 可視/不可視　切替
    public void setBoxVisibility(boolean visibility) {
        if(visibility){
            boxView.setBoxShow(true);
        }else{
            boxView.setBoxShow(false);
        }
    }

    // ボックス情報のクリア
    public void BoxClear() {
        // Passes on to GLBox3DTool.RemoveGL.
        boxView.RemoveGL();
    }
}
