/*
 * A caller registers a SwipeResultInfo here to receive the card reader's activity results.
 */
package com.dallanex.upay;

public interface SwipeRegistInfo {
    /**
     * 执行后继后需要回调刷卡器onActivityResult接口
     * @param result
     */
    public void registOnActivityResult(SwipeResultInfo result);
}
