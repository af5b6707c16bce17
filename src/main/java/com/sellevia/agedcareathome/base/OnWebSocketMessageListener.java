package com.sellevia.agedcareathome.base;

/**
 * Receives staff positions pushed over the WebSocket (see service.WebSocketService), on the main
 * thread.
 */
public interface OnWebSocketMessageListener {
    /**
     * @param json   JSON array of bean.message.StaffBean
     * @param isBack the push flag from the server; only true pushes are drawn
     */
    void onStoreDataResult(String json, boolean isBack);
}
