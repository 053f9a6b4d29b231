/*
 * Pages through one album's tracks from /album/itemlist, turning each JSON item into an AlbumItem
 * bound to the album given at construction. Each request adds the album id and the current
 * sortOrder to the base paging parameters.
 */
package cn.galbelor.ting.background.album;

import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.PagedList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumItemList extends PagedList {
    public int sortOrder = 1;

    private Album album;

    public AlbumItemList(Album album) {
        this.album = album;
    }

    /**
     * Flips sortOrder between 1 and -1. The new value is sent by the next addRequestParams.
     */
    public void toggleSortOrder() {
        if (sortOrder == 1) {
            sortOrder = -1;
        } else {
            sortOrder = 1;
        }
    }

    @Override
    protected String getUrl() {
        return ApiUrls.buildApiUrl("/album/itemlist");
    }

    protected AlbumItem parseItems(JSONObject jo) {
        // Every parsed item is given this list's own Album instance instead of a copy.
        return (AlbumItem)new AlbumItem(album).parseWithDefaults(jo);
    }

    @Override
    protected Object parseItem(JSONObject jo) {
        return parseItems(jo);
    }

    @Override
    protected void addRequestParams(JSONObject jParams) throws JSONException {
        super.addRequestParams(jParams);
        jParams.put("aid", album.id);
        // Sends 1 or -1 as set by toggleSortOrder; changing the order does not reload anything by
        // itself.
        jParams.put("order", sortOrder);
    }
}
