package cn.com.lanreno.framework;

/**
 * 窗口接口
 */
public interface HWindow {

    /**
     * 判断窗口是否激活
     *
     * @return 是否激活
     */
    boolean isActivated();

    /**
     * 获取本窗口的标题
     *
     * @return 本窗口的标题
     */
    String getTitle();

    /**
     * 获取本窗口是否可见
     *
     * @return 可见
     */
    boolean isVisible();

    /**
     * 设置本窗口是否可见
     *
     * @param visible 本窗口是否可见
     */
    void setVisible(boolean visible);

    /**
     * 释放本窗口
     */
    boolean release();

}
