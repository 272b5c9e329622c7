package cn.m4399.operate.ui.widget;

/**
 * 悬浮Logo的事件回调，由添加悬浮窗的一方实现。
 */
public interface LogoCallback {
    void onLogoCollapsed();

    void onLogoExpanded();

    /**
     * Moves the floating window so that its top-left corner is at (x, y).
     */
    void updateLogoPosition(int x, int y, int screenSide, int index);
}
