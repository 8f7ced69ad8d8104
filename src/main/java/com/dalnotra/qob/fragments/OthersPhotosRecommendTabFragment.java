/*
 * Same paging grid, layout and comment screen as the near-by tab; only the request made for each
 * page differs, through the loadPage override.
 */
package com.dalnotra.qob.fragments;

import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.PhotoListProtocol;

/**
 * 他们的照片（推荐）: the grid of OthersPhotosNearTabFragment over other users' recommended photos.
 */
public class OthersPhotosRecommendTabFragment extends OthersPhotosNearTabFragment {

    @Override
    protected void loadPage(int pageSize, int pageNumber, BaseController.BaseCallBack<PhotoListProtocol> callback) {
        NetController.getInstance().getPhotoListForRecommend(pageSize, pageNumber, callback);
    }
}
