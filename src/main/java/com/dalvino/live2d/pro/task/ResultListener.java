/*
 * Callback base with empty defaults, so a caller overrides only the result that ItemRequestTask
 * will deliver for its request type.
 */
package com.dalvino.live2d.pro.task;

import com.dalvino.live2d.entity.JsonItemEntity;
import com.dalvino.live2d.model.ServerResponse;

public class ResultListener {
    public void onItemsLoaded(JsonItemEntity jsonItemEntity) {
    }

    public void onResponse(ServerResponse serverResponse) {
    }
}
