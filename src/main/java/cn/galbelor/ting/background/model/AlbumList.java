/*
 * Pages through album lists from the server, with one endpoint per AlbumListType. PagedList drives
 * the requests, and this class supplies the URL, adds the extra parameter its type needs on top of
 * offset, and turns each list entry into an Album through updateFromJson. Each constructor fills
 * one of typeParam, albumId or tag, so the constructor used must match the type whose parameter it
 * carries.
 */
package cn.galbelor.ting.background.model;

import cn.galbelor.ting.background.api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumList extends PagedList
{
    /**
     * Numeric codes let a type be stored or passed as an int and mapped back with fromCode.
     */
    public static enum AlbumListType {
        kRecommend(0),  // 推荐
        kRankHot(1),
        kRankNew(2),
        kRankPlayCount(3),
        kRankFavorCount(4),
        kSearchByLabel(5),
        kTypeDefault(6),
        kTypeNew(7),
        kTypeHot(8),
        kSearchByKeyWord(9),
        kRelativeAlbum(10),
        kMyAlbum(11);

        private int code;

        AlbumListType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Linear search over the values; any unmatched code falls back to kRecommend, so
         * fromCode(42) returns kRecommend.
         */
        public static AlbumListType fromCode(int code) {
            AlbumListType result = kRecommend;
            for (AlbumListType type : AlbumListType.values()) {
                if (type.code == code) {
                    result = type;
                    break;
                }
            }
            return result;
        }
    }

    private AlbumListType listType;
    private int typeParam = 0;
    private String tag = null;
    private long albumId = 0;

    /**
     * Sent as q only for kSearchByKeyWord; none of the constructors here sets it.
     */
    protected String keyword = null;

    public AlbumList(AlbumListType type) {
        this.listType = type;
    }

    public AlbumList(AlbumListType type, int typeParam) {
        this.listType = type;
        this.typeParam = typeParam;
    }

    public AlbumList(AlbumListType type, long albumId) {
        this.listType = type;
        this.albumId = albumId;
    }

    public AlbumList(AlbumListType type, String tag) {
        this.listType = type;
        this.tag = tag;
    }

    @Override
    protected String getUrl() {
        String url = null;
        if (listType == AlbumListType.kRecommend) {
            url = ApiUrls.buildApiUrl("/album/recommendlist");
        } else if (listType == AlbumListType.kRankHot) {
            url = ApiUrls.buildApiUrl("/rank/album/hot");
        } else if (listType == AlbumListType.kRankNew) {
            url = ApiUrls.buildApiUrl("/rank/album/newhot");
        } else if (listType == AlbumListType.kRankPlayCount) {
            url = ApiUrls.buildApiUrl("/rank/album/play");
        } else if (listType == AlbumListType.kRankFavorCount) {
            url = ApiUrls.buildApiUrl("/rank/album/favor");
        } else if (listType == AlbumListType.kSearchByLabel) {
            url = ApiUrls.buildApiUrl("/search/albumtag");
        } else if(listType==AlbumListType.kTypeDefault) {
            url = ApiUrls.buildApiUrl("/album/defaultlist");
        } else if(listType==AlbumListType.kTypeNew) {
            url = ApiUrls.buildApiUrl("/album/newlist");
        } else if(listType==AlbumListType.kTypeHot) {
            url = ApiUrls.buildApiUrl("/album/hotlist");
        } else if (listType == AlbumListType.kSearchByKeyWord) {
            url = ApiUrls.buildApiUrl("/search/album");
        } else if (listType == AlbumListType.kRelativeAlbum) {
            url = ApiUrls.buildApiUrl("/album/relative");
        } else if (listType == AlbumListType.kMyAlbum) {
            url = ApiUrls.buildApiUrl("/my/albumlist");
        }
        return url;
    }

    @Override
    protected void addRequestParams(JSONObject params) throws JSONException {
        super.addRequestParams(params);

        if (listType == AlbumListType.kSearchByLabel) {
            params.put("tag", tag);
        }else if(listType==AlbumListType.kTypeDefault
                ||listType==AlbumListType.kTypeHot
                ||listType==AlbumListType.kTypeNew) {
            params.put("type", typeParam);
        } else if (listType == AlbumListType.kSearchByKeyWord) {
            params.put("q", keyword);
        } else if (listType == AlbumListType.kRelativeAlbum) {
            params.put("aid", albumId);
        }
    }

    @Override
    protected Object parseItem(JSONObject object) {
        return parseAlbum(object);
    }

    /**
     * Starts from a blank Album and merges into it, so keys missing from the entry stay 0 or null.
     * parseItem never returns null, so every entry object becomes an item.
     */
    protected Album parseAlbum(JSONObject object) {
        Album album = new Album();
        album.updateFromJson(object);
        return album;
    }
}
