/*
 * Content of a floating logo button driven by a small state machine: collapsed, expanded into a
 * popup, waiting to drag, dragging, and silent, where the logo slides partly past its edge.
 * onInterceptTouchEvent records the down point and claims the gesture once movement passes a small
 * threshold. onTouchEvent then moves the window through the callback and, on release, snaps it to
 * the nearest screen edge. switchToState applies the side effects of each state, while a Handler
 * posts the switch to silent three seconds after each collapse and a delayed expand after leaving
 * silent. The popup is shown and hidden through ActivityTracker.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.tracker.ActivityTracker;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 添加悬浮窗后，其中的视图
 *
 *
 */
public class SDKPopContentView extends LinearLayout {

    /**
     * The screen edge the logo was last snapped to. It sets the direction of the slide-out and
     * slide-in animations and is passed along when the popup opens.
     */
    public enum LogoSide {
        TOP, LEFT, RIGHT, BOTTOM;
    }

    /**
     * Logo可能出现的状态。
     */
    public enum LogoState {
        /**
         * 等待被拖动的状态。
         */
        WAIT_BE_DRAG,

        /**
         * 展开的状态。
         */
        EXPAND,

        /**
         * 收起的状态。
         */
        COLLAPSE,

        /**
         * 正在被拖动的状态。
         */
        DRAGING,
        /**
         * 安静的状态
         */
        SLIENT;
    }


    /** Logo可能出现的状态。*/
    private LogoState state = LogoState.COLLAPSE;

    /**  事件响应回调*/
    private LogoCallback callback;

            /** 判断当前用户判断滑动和点击的标识值。*/
    private int slideThreshold = 10;
    /**
     * Looked up on the first measure, so it stays null until the view has been measured once.
     * Every method that touches the logo relies on that.
     */
    private ImageView logoView;
    private boolean viewObtained = false;

    /**
     * Indexed first by the configured logo style and then by column, where column 0 is the normal
     * icon. A style outside 0 to 3 would index past the array.
     */
    private static String popLogoResources[][] = { //漂浮按钮资源的命名 按钮图标  , 按钮隐藏图标
            {"m4399_ope_pop_logo_one_normal", "m4399_ope_pop_logo_one_hide"},
            {"m4399_ope_pop_logo_two_normal", "m4399_ope_pop_logo_two_hide"},
            {"m4399_ope_pop_logo_three_normal", "m4399_ope_pop_logo_three_hide"},
            {"m4399_ope_pop_logo_four_normal", "m4399_ope_pop_logo_four_hide"},
    };

    /**
     * Read once from the global config in the constructor and used as the row of popLogoResources.
     */
    private int logoStyle;
    private LogoSide logoSide = LogoSide.LEFT;
    /**
     * Used only by isSlide, on release in the silent state. The smaller slideThreshold decides
     * when a move starts a drag.
     */
    private final int slideDistance = 50;// 判定为拖动的临界值
    private float touchDownX;// onInterceptTouchEvent 中按下的位置
    private float touchDownY;

    private float downRawX;//屏幕绝对位置
    private float downRawY;


    private Animation alphaAnimation;
    /**
     * Bound to the looper of the thread that constructs the view, so the delayed state switches
     * run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Gap from the left or right edge used by snapToEdge. At 0, a left snap passes x 0 to update,
     * which floors the window's left at 0.
     */
    private int edgeOffset = 0;

    /**
     * Must be set before the first collapse or expand, since both call it without a null check.
     */
    public void setCallback(LogoCallback callback) {
        this.callback = callback;
    }

    public SDKPopContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置悬浮球样式
        logoStyle = OperateCenterConfig.getConfig().getPopLogoStyle();

        // Fades the logo to 60% opacity over three seconds, once. It plays when collapsing from
        // any state except silent or expanded, and showExpandView cancels it if it is still
        // attached.
        alphaAnimation = new AlphaAnimation(1.0f, 0.6f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setRepeatCount(0);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "~！~！！！~~！onMeasure widthMeasureSpec : " + widthMeasureSpec + "  heightMeasureSpec  : " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The constructor runs before the inflated children are added, so the lookup waits for the
        // first measure. The flag keeps it to one run.
        if (!viewObtained) {
            FtnnLog.d(SDKPopContentView.class.getSimpleName(), "~！~！！！~~！onMeasure if (!haveGetViewObject){");
            initLogoView();
            viewObtained = true;
        }
    }


    private void initLogoView() {
        logoView = (ImageView) findViewById(FtnnRes.RId("pop_window_logo"));
        logoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FtnnLog.d(SDKPopContentView.class.getSimpleName(), "getViewObject onClick");
                toggleState();
            }
        });
        // 根据SDK设置的样式，设置logo图标
        String normal = SDKPopContentView.popLogoResources[logoStyle][0];
        logoView.setImageResource(FtnnRes.RDrawable(normal));

    }


    /**
     * 控制所有的事件
     *
     * @param event
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Coordinates here are local to this view, unlike the raw screen coordinates onTouchEvent
        // uses to move the window.
        float x = event.getX();
        float y = event.getY();

        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "onInterceptTouchEvent x ：" + x + "  y : " + y);

        // An outside touch toggles the state: it collapses an expanded logo, expands a collapsed
        // one, or brings back a silent one. This event is never intercepted.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            FtnnLog.d(SDKPopContentView.class.getSimpleName(), "MotionEvent.ACTION_OUTSIDE");
            FtnnLog.d(SDKPopContentView.class.getSimpleName(), "onInterceptTouchEvent touch out size ");
            toggleState();
            return false;
        }

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                FtnnLog.d(SDKPopContentView.class.getSimpleName(), "MotionEvent.ACTION_DOWN   mTouchState : " + state);
                touchDownX = x;
                touchDownY = y;
                // A touch on a silent logo first returns it to collapsed, which restarts the
                // three-second silent timer.
                if (state == LogoState.SLIENT) {
                    switchToState(LogoState.COLLAPSE);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                FtnnLog.d(SDKPopContentView.class.getSimpleName(), "MotionEvent.ACTION_UP");
                // A release that is still waiting to drag goes back to collapsed. In the silent
                // state, a release at least 50 px from the down point toggles: down at (0,0) and
                // up at (0,60) counts as a slide.
                if (state == LogoState.WAIT_BE_DRAG) {
                    switchToState(LogoState.COLLAPSE);
                } else if (state == LogoState.SLIENT) {
                    if (isSlide(touchDownX, touchDownY, x, y)) {
                        toggleState();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                FtnnLog.d(SDKPopContentView.class.getSimpleName(), "MotionEvent.ACTION_MOVE");
                // A move beyond 10 px on either axis, such as dx 12 and dy 3, marks a possible
                // drag unless the logo is expanded. This also cancels the pending silent switch.
                int dx = (int) Math.abs(x - touchDownX);
                int dy = (int) Math.abs(y - touchDownY);
                if ((dx > slideThreshold || dy > slideThreshold)) {
                    if (state != LogoState.EXPAND) {
                        switchToState(LogoState.WAIT_BE_DRAG);
                    }
                }
                break;

        }

        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "after  switch MotionEvent.ACTION_UP");

        // Returning true takes the gesture away from the logo's click handler, so the rest of it
        // reaches onTouchEvent as a drag.
        if (state == SDKPopContentView.LogoState.WAIT_BE_DRAG) {
            return true;
        }

        return false;
    }

    /**
     * 检测是否有拖动的事件。
     *
     * @param vDownX
     * @param vDownY
     * @param vUpX
     * @param vUpY
     * @return true：有拖动事件；false：没有拖动事件。
     */
    private boolean isSlide(float vDownX, float vDownY, float vUpX, float vUpY) {
        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "isSlide y :" + Math.abs(vDownY - vUpY) + "  x : " + Math.abs(vDownX - vUpX));
        // True when either axis moved 50 px or more. The test is inclusive, so exactly 50 counts.
        return Math.abs(vDownY - vUpY) >= slideDistance || Math.abs(vDownX - vUpX) >= slideDistance;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "onTouchEvent(MotionEvent event)");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                FtnnLog.d(SDKPopContentView.class.getSimpleName(), "onDown " + downRawX + " , " + downRawY);
                // Raw values are screen coordinates and do not depend on where this window
                // currently sits.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // A down while expanded collapses the logo and consumes the event.
                if (state == LogoState.EXPAND) {
                    FtnnLog.d(SDKPopContentView.class.getSimpleName(), "onTouch down with expand state");
                    toggleState();
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Collapsing first hides the popup and restarts the silent timer. snapToEdge then
                // picks the side from the release point.
                if (state == LogoState.DRAGING) {
                    // 如果处于拖动状态下响应up事件，则处于自动拉回边界的逻辑
                    switchToState(LogoState.COLLAPSE);
                    snapToEdge(event);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // The first move after the intercept claims the gesture turns WAIT_BE_DRAG into
                // DRAGING. Each move then re-centres the logo on the finger.
                if (state == LogoState.WAIT_BE_DRAG || state == LogoState.DRAGING) {
                    int tempX = (int) event.getRawX();
                    int tempY = (int) event.getRawY();
                    // Set directly rather than through switchToState. The hide timer was already
                    // removed on entering WAIT_BE_DRAG.
                    state = LogoState.DRAGING;
                    downRawX = tempX;
                    downRawY = tempY;
                    // -1 for side and index. update hands both straight to the callback.
                    update(tempX, tempY, -1, -1);
                }
                break;
        }

        return false;

    }


    /**
     * Only COLLAPSE, EXPAND and SLIENT do view work. WAIT_BE_DRAG and DRAGING just set the state
     * and cancel the pending silent switch, so the logo does not hide mid-gesture.
     */
    public void switchToState(LogoState state) {
        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "switchToState(STATUS state) ");
        switch (state) {
            case WAIT_BE_DRAG:
                this.state = state;
                mHandler.removeCallbacks(silentRunnable);
                break;
            case EXPAND:
                this.state = state;
                showExpandView();
                break;

            case COLLAPSE:
                // The previous state is kept because the collapse animation depends on which state
                // the logo came from.
                LogoState lastState = this.state;
                FtnnLog.d(SDKPopContentView.class.getSimpleName(), "switchToState COLLAPSE, and last state is " + lastState);
                this.state = state;
                showCollapseView(lastState);
                break;
            case DRAGING:
                this.state = state;
                mHandler.removeCallbacks(silentRunnable);
                break;
            case SLIENT:
                this.state = state;
                showSilentView();
                break;
        }

    }

    private void showSilentView() {

        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "showSlientView ");

        // The icon changes at once, before the slide starts.
        logoView.setImageResource(FtnnRes.RDrawable("m4399_ope_pop_logo_hide"));//立即隐藏

        // The slide is 60% of the logo width toward the snapped edge, e.g. 60 px for a 100 px
        // logo. BOTTOM slides down, RIGHT right, TOP up, and LEFT or any other side slides left.
        float translateXorY = logoView.getWidth() * 0.6f;

        Animation translateAnim = null;
        if (logoSide == LogoSide.BOTTOM) {
            translateAnim = new TranslateAnimation(0, 0, 0, translateXorY);
        } else if (logoSide == LogoSide.RIGHT) {
            translateAnim = new TranslateAnimation(0, translateXorY, 0, 0);
        } else if (logoSide == LogoSide.TOP) {
            translateAnim = new TranslateAnimation(0, 0, 0, -translateXorY);
        } else {
            translateAnim = new TranslateAnimation(0, -translateXorY, 0, 0);
        }

        translateAnim.setDuration(300);
        // fillAfter keeps the logo at its shifted spot after the 300 ms slide, since a view
        // animation does not move the view itself.
        translateAnim.setFillAfter(true);

        logoView.startAnimation(translateAnim);
        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "after  showSlientView ");
    }


    /**
     * 进入Logo收起的状态，显示Logo悬浮窗。
     *
     * @param lastState 如果是从静默状态进入的收起状态，那么播放移回的动画
     */
    private void showCollapseView(LogoState lastState) {
        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "showCollapseView ");

        // 恢复图标的padding
        int offset = dip2px(5);
        // dip2px(5) gives 5 px at density 1 and 15 px at density 3.
        logoView.setPadding(offset, offset, offset, offset);
        // Every collapse hides the popup and drops the queued silent switch before posting it
        // again at the end.
        ActivityTracker.getInstance().hidePopup();

        mHandler.removeCallbacks(silentRunnable);
        // 通知回调，切换悬浮窗的状态
        callback.onLogoCollapsed();

        // 恢复正常的logo资源
        String normal = SDKPopContentView.popLogoResources[logoStyle][0];
        logoView.setImageResource(FtnnRes.RDrawable(normal));

        // Coming back from silent, the logo slides in from half its width beyond its edge, e.g.
        // from -50 px for a 100 px logo on the left.
        if (lastState == LogoState.SLIENT) {

            Animation translateAnim = null;
            if (logoSide == LogoSide.BOTTOM) {
                translateAnim = new TranslateAnimation(0, 0, logoView.getWidth() / 2, 0);
            } else if (logoSide == LogoSide.RIGHT) {
                translateAnim = new TranslateAnimation(logoView.getWidth() / 2, 0, 0, 0);
            } else if (logoSide == LogoSide.TOP) {
                translateAnim = new TranslateAnimation(0, 0, -logoView.getWidth() / 2, 0);
            } else {
                translateAnim = new TranslateAnimation(-logoView.getWidth() / 2, 0, 0, 0);
            }
            translateAnim.setDuration(300);
            translateAnim.setFillAfter(true);
            logoView.startAnimation(translateAnim);
            FtnnLog.d(SDKPopContentView.class.getSimpleName(), "showCollapseView from status slient");
        } else {
            // No fade when coming from expanded. From any other state, the 60% fade restarts from
            // the beginning.
            if (lastState != LogoState.EXPAND) {
                alphaAnimation.reset();
                logoView.startAnimation(alphaAnimation);
            }
        }
        // Each collapse re-arms the timer, so the logo goes silent three seconds after the latest
        // collapse unless a drag or expand cancels it.
        mHandler.postDelayed(silentRunnable, 3 * 1000);
    }

    /**
     * 进入Logo展开的状态。
     */
    private void showExpandView() {
        // Expanding cancels the silent timer so the logo of an open popup does not slide away.
        mHandler.removeCallbacks(silentRunnable);
        ActivityTracker.getInstance().showPopup(logoView, logoSide);

        // 回调Logo展开方法
        callback.onLogoExpanded();

        // Only the fade is cancelled. A slide animation left on the view stays.
        if (logoView.getAnimation() == alphaAnimation) {
            alphaAnimation.cancel();
        }
    }


    /**
     * 移动Logo视图。
     *
     * @param x
     * @param y
     */
    private void update(int x, int y, int screenSide, int index) {

        // Clamps y so the logo centre stays at least half of the view's height from the top and
        // bottom. It then converts the centre to a top-left corner with x floored at
        // 0. For example, with a 1920 px screen and a 100 px view, y 1900 becomes 1870 and the top
        // is 1820.
        int screenHeight = SessionManager.getInstance().getDeviceInfo().getHeight();
        int logoHeight = logoView.getHeight();
        int logoWidth = logoView.getWidth();
        if (y > screenHeight - (logoHeight / 2)) {
            y = screenHeight - (logoHeight / 2);
        } else if (y < logoHeight / 2) {
            y = logoHeight / 2;
        }
        callback.updateLogoPosition(Math.max(0, x - (logoWidth / 2)), y - (logoHeight / 2),
                screenSide, index);

    }

    //把logo放到边上
    private void snapToEdge(MotionEvent event) {
        // The release point picks the zone, then only one axis is replaced: left and right keep
        // the release y, top and bottom keep the release x. On a 1080x1920 screen, a release at
        // (900, 1000) lies in the right zone, so finalX becomes 1080 and y stays 1000.
        int upY = (int) event.getRawY();
        int upX = (int) event.getRawX();
        int edgeIndex = getEdgeIndex(upX, upY);
        int finalX = upX;
        int finalY = upY;
        if (edgeIndex == 1) {// left
            logoSide = LogoSide.LEFT;
            finalX = edgeOffset;
        } else if (edgeIndex == 2) {// right
            logoSide = LogoSide.RIGHT;
            finalX = SessionManager.getInstance().getDeviceInfo().getWidth() - edgeOffset;
        } else if (edgeIndex == 3) {// bottom
            logoSide = LogoSide.BOTTOM;
            finalY = SessionManager.getInstance().getDeviceInfo().getHeight();
        } else {
            logoSide = LogoSide.TOP;
            finalY = 0;
        }
        moveLogo(finalX, finalY);
    }

    /**
     * 把Logo移动到边界位置。
     *
     * @param x
     * @param y
     */
    private void moveLogo(int x, int y) {
        update(x, y, -1, -1);
    }

    /*
     * 采用切割法将屏幕划分为几块，确定触点所在的区域
     * 区域序号 = {top, left, right, bottom}.
     */
    private int getEdgeIndex(int x, int y) {

        // The screen splits into a top band and a bottom band, each a sixth of the height and full
        // width, with a left half and a right half between them. With a 1920 px height the bands
        // are 320 px, so a point at y 100 is top whatever its x.
        int screenWidth = SessionManager.getInstance().getDeviceInfo().getWidth();


        int screenHeight = SessionManager.getInstance().getDeviceInfo().getHeight();
        int halfWidth = screenWidth >> 1;
        int bandHeight = screenHeight / 6;

        // Locate the zone divided by the Touch area.
        for (int i = 0; i < 4; i++) {
            Rect zone = new Rect();
            int left, top, right, bottom;
            if (i == 0) {// top
                left = 0;
                right = screenWidth;
                top = 0;
                bottom = bandHeight;

            } else if (i == 1 || i == 2) {// left, right
                left = (i - 1) * halfWidth;
                right = i * halfWidth;
                top = bandHeight;
                bottom = screenHeight - bandHeight;
            } else {// bottom
                left = 0;
                right = screenWidth;
                top = screenHeight - bandHeight;
                bottom = screenHeight;
            }
            zone.set(left, top, right, bottom);
            FtnnLog.d(SDKPopContentView.class.getSimpleName(),
                    "computeTouchPos " + zone.toString());
            if (zone.contains(x, y)) {
                return i;
            }
        }
        // Fallback when no zone contains the point, such as a point at exactly the screen width or
        // height, because Rect.contains treats right and bottom as exclusive.
        return 0;
    }


    /**
     * Expanded collapses and collapsed expands. Silent collapses first and expands 380 ms later,
     * which leaves time for the 300 ms slide-in. WAIT_BE_DRAG and DRAGING are left as they are.
     */
    public void toggleState() {
        FtnnLog.d(SDKPopContentView.class.getSimpleName(), "logo被点击后，弹出横向列表界面");
        if (state == LogoState.EXPAND) {// 点击后收缩
            FtnnLog.d(SDKPopContentView.class.getSimpleName(), "收缩");
            switchToState(LogoState.COLLAPSE);
        } else if (state == LogoState.COLLAPSE) {// 点击后扩张
            FtnnLog.d(SDKPopContentView.class.getSimpleName(), "扩张");
            switchToState(LogoState.EXPAND);
        } else if (state == LogoState.SLIENT) {// 此时可以将完成悬浮框展示出来
            FtnnLog.d(SDKPopContentView.class.getSimpleName(), "安静模式 让logo从角落跳出来");
            switchToState(LogoState.COLLAPSE);
            mHandler.postDelayed(expandRunnable, 380);
        }
    }


    /**
     * Posted three seconds after each collapse. Removed when the logo is dragged, expanded,
     * collapsed again or disposed.
     */
    private Runnable silentRunnable = new Runnable() {
        @Override
        public void run() {
            switchToState(LogoState.SLIENT);
        }
    };

    /**
     * Posted only from the silent branch of toggleState.
     */
    private Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            switchToState(LogoState.EXPAND);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back collapses an expanded logo and consumes the key. Any other key, or back in another
        // state, takes the normal dispatch path.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
            return super.dispatchKeyEvent(event);
        else {
            if (LogoState.EXPAND == state) {
                switchToState(LogoState.COLLAPSE);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

    }

    /**
     * Without this, a queued runnable would still switch the state and call the callback after the
     * view is gone.
     */
    public void dispose() {
        // Cancels a pending switch to SLIENT and a pending expand.
        mHandler.removeCallbacks(silentRunnable);
        mHandler.removeCallbacks(expandRunnable);
    }


    private int dip2px(float dipValue) {
        DisplayMetrics metrics = OperateCenterConfig.getConfig().getAppContext().getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 5 dp at density 1.5 is
        // 7.5 + 0.5, giving 8 px.
        return (int) (dipValue * metrics.density + 0.5f);
    }


}
