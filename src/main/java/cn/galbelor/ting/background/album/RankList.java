/*
 * Pages through ranked tracks as AlbumItems, with the RankType given at construction choosing the
 * endpoint. Items are built without an album, so each AlbumItem creates its own from albumId when
 * asked.
 */
package cn.galbelor.ting.background.album;

import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.PagedList;

import org.json.JSONObject;

public class RankList extends PagedList {
    public enum RankType {
        kHot,
        kPlayoutCount,
        kCollectCount,
    }

    private RankType rankType;

    public RankList(RankType rankType) {
        this.rankType = rankType;
    }

    public RankList() {
    }

    @Override
    protected String getUrl() {
        // kCollectCount is routed to the /rank/item/new path. With the no-argument constructor
        // rankType is null, no branch matches, and the url stays null.
        String url = null;
        if (rankType == RankType.kHot) {
            url = ApiUrls.buildApiUrl("/rank/item/hot");
        } else if (rankType == RankType.kCollectCount) {
            url = ApiUrls.buildApiUrl("/rank/item/new");
        } else if (rankType == RankType.kPlayoutCount) {
            url = ApiUrls.buildApiUrl("/rank/item/play");
        }

        return url;
    }

    protected AlbumItem parseRankItems(JSONObject jo) {
        return (AlbumItem)new AlbumItem().parseWithDefaults(jo);
    }

    @Override
    protected Object parseItem(JSONObject jo) {
        return parseRankItems(jo);
    }
}
