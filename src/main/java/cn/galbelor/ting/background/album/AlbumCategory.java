/*
 * Holds one album category as an id and a label, either read from a server JSON object or made by
 * createAll as the id-0 entry that CategoryManager always puts first in its category list.
 */
package cn.galbelor.ting.background.album;

import org.json.JSONObject;

public class AlbumCategory {
    private int id;
    private String cate;

    private AlbumCategory() {
        id = 0;
        cate = "全部";
    }

    public static AlbumCategory createAll() {
        return new AlbumCategory();
    }

    public AlbumCategory(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        cate = jsonObject.optString("cate");
    }

    public int getId() {
        return id;
    }

    public String getCate() {
        return cate;
    }
}
